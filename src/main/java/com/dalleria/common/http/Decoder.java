package com.dalleria.common.http;

import com.priretec.fido.util.Base64Decoder;

/**
 * Base642 의 디코더. 표준/URL-safe 문자 모두 받고, 공백과 줄바꿈은 건너뛴다. '=' 이후에는 패딩과 공백만 허용.
 * 디코딩은 {@link Base64Decoder} (두 문자표 모두 받는 것) 가 한다.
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
		Base64Decoder decoder = new Base64Decoder(this.output, true, true);
		decoder.position = this.position;
		boolean done = decoder.process(in, inOffset, length, finish);
		this.output = decoder.output;
		this.position = decoder.position;
		return done;
	}
}
