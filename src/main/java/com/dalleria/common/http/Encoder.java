package com.dalleria.common.http;

/**
 * Base642 의 인코더. 입력 전체를 한 번에 처리한다 (finish == true).
 */
class Encoder extends Coder {
	private static final byte[] STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte[] URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
	/** 줄바꿈 전 입력 바이트 수 (출력 76 문자) */
	private static final int LINE_INPUT = 57;

	final boolean usePadding;
	final boolean breakLines;
	final boolean useCrLf;
	private final byte[] alphabet;

	Encoder(int flags, byte[] output) {
		this.output = output;
		this.usePadding = (flags & Base642.NO_PADDING) == 0;
		this.breakLines = (flags & Base642.NO_WRAP) == 0;
		this.useCrLf = (flags & Base642.CRLF) != 0;
		this.alphabet = (flags & Base642.URL_SAFE) == 0 ? STANDARD : URL_SAFE;
	}

	@Override
	public int maxOutputSize(int len) {
		return len * 8 / 5 + 10;
	}

	@Override
	public boolean process(byte[] in, int inOffset, int length, boolean finish) {
		int end = inOffset + length;
		int lineStart = inOffset;
		for (int i = inOffset; i < end; i += 3) {
			int remain = Math.min(3, end - i);
			int bits = (in[i] & 0xff) << 16;
			if (remain > 1) bits |= (in[i + 1] & 0xff) << 8;
			if (remain > 2) bits |= in[i + 2] & 0xff;
			put(this.alphabet[(bits >> 18) & 0x3f]);
			put(this.alphabet[(bits >> 12) & 0x3f]);
			if (remain > 1) {
				put(this.alphabet[(bits >> 6) & 0x3f]);
			} else if (this.usePadding) {
				put((byte) '=');
			}
			if (remain > 2) {
				put(this.alphabet[bits & 0x3f]);
			} else if (this.usePadding) {
				put((byte) '=');
			}
			if (this.breakLines && (i + remain - lineStart == LINE_INPUT || i + remain == end)) {
				if (this.useCrLf) put((byte) '\r');
				put((byte) '\n');
				lineStart = i + remain;
			}
		}
		return true;
	}

	private void put(byte b) {
		this.output[this.position++] = b;
	}
}
