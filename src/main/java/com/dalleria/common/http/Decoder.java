package com.dalleria.common.http;

/**
 * Base642 의 디코더. 표준/URL-safe 문자 모두 받고, 공백과 줄바꿈은 건너뛴다. '=' 이후에는 패딩과 공백만 허용.
 */
class Decoder extends Coder {

	Decoder(int flags, byte[] output) {
		this.output = output;
	}

	@Override
	public int maxOutputSize(int len) {
		return len * 3 / 4 + 10;
	}

	@Override
	public boolean process(byte[] in, int inOffset, int length, boolean finish) {
		int bits = 0;
		int count = 0;
		boolean padded = false;
		for (int i = inOffset; i < inOffset + length; i++) {
			int c = in[i] & 0xff;
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				continue;
			}
			if (c == '=') {
				padded = true;
				continue;
			}
			int v = value(c);
			if (v < 0 || padded) {
				return false;
			}
			bits = (bits << 6) | v;
			if (++count == 4) {
				this.output[this.position++] = (byte) (bits >> 16);
				this.output[this.position++] = (byte) (bits >> 8);
				this.output[this.position++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		if (count == 1) {
			return false;
		}
		if (count == 2) {
			this.output[this.position++] = (byte) (bits >> 4);
		} else if (count == 3) {
			this.output[this.position++] = (byte) (bits >> 10);
			this.output[this.position++] = (byte) (bits >> 2);
		}
		return true;
	}

	private static int value(int c) {
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		if (c == '+' || c == '-') return 62;
		if (c == '/' || c == '_') return 63;
		return -1;
	}
}
