package com.dalleria.common.http;

import com.dalleria.common.logger.RSLogger;

import java.io.UnsupportedEncodingException;

/**
 * Base64 인코딩/디코딩
 */
class Base642 {

	// 인코딩/디코딩 옵션 플래그
	public final static int DEFAULT = 0;

	public final static int NO_PADDING = 1;

	public final static int NO_WRAP = 2;

	public final static int CRLF = 4;

	public final static int URL_SAFE = 8;

	public final static int NO_CLOSE = 16;

	private Base642() {
	} // end constructor

	/**
	 * Base64 데이터를 디코딩한다.
	 *
	 * @return 디코딩된 바이트 배열
	 */
	public static byte[] decode(byte[] source, int options) {
		return decode(source, 0, source.length, options);
	}

	/**
	 * Base64 문자열을 디코딩한다.
	 *
	 * @return 디코딩된 바이트 배열
	 */
	public static byte[] decode(String source, int options) {
		return decode(source.getBytes(), options);
	}

	/**
	 * Base64 데이터의 지정 구간을 디코딩한다.
	 *
	 * @return 디코딩된 바이트 배열
	 */
	public static byte[] decode(byte[] source, int off, int len,
			int options) {
		int len34 = len * 3 / 4;
		byte[] outBuff = new byte[len34]; // Upper limit on size of output
		Decoder decoder = new Decoder(options, outBuff);
		if (!decoder.process(source, off, len, true)) {
			throw new IllegalArgumentException(Base64Utils
					.unmask(""));
		} // end if: error
		int outBuffPosn = decoder.position;
		if (outBuffPosn == decoder.output.length) {
			return decoder.output;
		} else {
			byte[] out = new byte[outBuffPosn];
			System.arraycopy(decoder.output, 0, out, 0, outBuffPosn);
			return out;
		}

	} // end decode

	/**
	 * 바이트 배열을 Base64로 인코딩한다.
	 *
	 * @param source
	 *            The data to convert 변환할 값
	 * @param options
	 *            Specified options
	 * @return The Base64-encoded data
	 */
	public static byte[] encode(byte[] source, int options) {
		return encode(source, 0, source.length, options);
	} // end encode

	/**
	 * 바이트 배열의 지정 구간을 Base64로 인코딩한다.
	 *
	 * @param source
	 *            The data to convert 변환할 값
	 * @param off
	 *            Offset in array where conversion should begin
	 * @param len
	 *            Length of data to convert
	 * @param options
	 *            Specified options
	 * @return The Base64-encoded data
	 */
	public static byte[] encode(byte[] source, int off, int len, int options) {
		Encoder encoder = new Encoder(options, null);
		int encLen = (len / 3) * 4;
		if (encoder.usePadding) {
			if (len % 3 > 0)
				encLen += 4;
		} else {
			switch (len % 3) {
			case 1:
				encLen += 2;
				break;
			case 2:
				encLen += 3;
				break;
			default:
				break;
			} // end switch
		} // end else: don't pad

		if (encoder.breakLines && len > 0) {
			encLen += ((len - 1) / 57 + 1)
					* (encoder.useCrLf ? 2 : 1); // 2 chars for CR+LF,
			// 1 char for LF
		} // end if: line breaks

		encoder.output = new byte[encLen];
		encoder.process(source, off, len, true);

		assert encoder.position == encLen;
		return encoder.output;
	} // end encode

	/**
	 * 바이트 배열을 Base64로 인코딩하여 문자열로 리턴한다.
	 *
	 * @param source
	 *            The data to convert 변환할 값
	 * @param options
	 *            Specified options
	 * @return The Base64-encoded data as a String
	 */
	public static String encodeToString(byte[] source, int options) {
		try {
			return new String(encode(source, options), RSLogger.decrypt(""));
		} // end try
		catch (UnsupportedEncodingException uue) {
			throw new AssertionError(uue);
		} // end catch

	} // end encodeToString

	/**
	 * 바이트 배열의 지정 구간을 Base64로 인코딩하여 문자열로 리턴한다.
	 *
	 * @param source
	 *            The data to convert 변환할 값
	 * @param off
	 *            Offset in array where conversion should begin
	 * @param len
	 *            Length of data to convert
	 * @param options
	 *            Specified options
	 * @return The Base64-encoded data as a String
	 */
	public static String encodeToString(byte[] source, int off, int len,
			int options) {
		try {
			return new String(encode(source, off, len, options), Base64Utils
					.unmask(""));
		} // end try
		catch (UnsupportedEncodingException uue) {
			throw new AssertionError(uue);
		} // end catch

	} // end encodeToString

} // end class Base642
