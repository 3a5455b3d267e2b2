/*
 * Converts bytes to and from Base64 through Base64Encoder and Base64Decoder, which write into the
 * output array and advance position. Encoding sizes that array exactly beforehand. Decoding sizes
 * it generously and trims it afterwards.
 */
package com.priretec.fido.util;

import com.dalleria.oms.asm.utility.ASMCheckUtility;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

import java.io.UnsupportedEncodingException;

class Base64Core {
	public static final int OPT_NONE = 0;
	public static final int OPT_DECODE = 1;
	public static final int OPT_URL_SAFE = 2;
	public static final int OPT_NO_PADDING = 4;
	public static final int OPT_NO_WRAP = 8;
	public static final int OPT_LINE_LENGTHl8 = 16;

	private Base64Core() {
	}

	public static byte[] encode(byte[] input, int option) {
		return encode(input, 0, input.length, option);
	}

	public static byte[] decode(byte[] input, int option) {
		return decode(input, 0, input.length, option);
	}

	public static byte[] encode(byte[] in, int offset, int length, int option) {
		Base64Encoder encoder = new Base64Encoder(option, null);
		// 4 output bytes per 3 input bytes, plus padding or a partial group
		int output = length / 3 * 4;
		
		// With padding, a leftover of 1 or 2 bytes takes a full 4-character group, so 5 bytes give
		// 4 + 4 = 8. Without padding, a leftover of 1 takes 2 characters and a leftover of 2 takes
		// 3, so 5 bytes give 7.
		if(encoder.doPadding) {
			if(length % 3 > 0) {
				output += 4;
			}
		} else {
			switch(length % 3) {
			case 0:
				break;
			case 1:
				output += 2;
				break;
			case 2:
				output += 3;
				break;
			}
		}
		
		// one line break (LF or CRLF) per started line of 57 input bytes
		if(encoder.doNewline && length > 0) {
			// For example, 58 bytes give (57 / 57 + 1) = 2 breaks, each 1 byte for LF or 2 for
			// CRLF.
			output += ((length - 1) / 57 + 1) * (!encoder.doCr ? 1 : 2);
		}
		
		encoder.output = new byte[output];
		encoder.process(in, offset, length, true);
		// Checks that the encoder filled exactly the precomputed size, but only when assertions
		// are enabled.
		assert encoder.position == output;
		
		return encoder.output;
	}

	public static byte[] decode(byte[] in, int offset, int length, int option) {
		// The buffer holds length * 3 / 4 bytes, so 8 input characters give 6.
		Base64Decoder decoder = new Base64Decoder(option, new byte[length * 3 / 4]);
		if(!decoder.process(in, offset, length, true)) {
			throw new IllegalArgumentException(ASMCheckUtility.decodeString(""));
		}
		
		int i = decoder.position;
		byte[] bytes = decoder.output;
		// If the decoder wrote fewer bytes than the buffer holds, only the written prefix is
		// copied out.
		if(i == bytes.length) {
			return bytes;
		} else {
			byte[] result = new byte[i];
			System.arraycopy(bytes, 0, result, 0, i);
			return result;
		}
	}

	public static byte[] decode(String s, int option) {
		// The string is turned into bytes with the platform default charset.
		return decode(s.getBytes(), option);
	}

	public static String encodeToString(byte[] input, int option) {
		try {
			return new String(encode(input, option), ASMCheckUtility.decodeString(""));
		} catch(UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	public static String encodeToString(byte[] input, int offset, int length, int option) {
		try {
			return new String(encode(input, offset, length, option), ConfigCmdResp.xorDecode(""));
		} catch(UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

}
