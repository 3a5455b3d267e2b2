package com.dalleria.common.http;

import com.priretec.fido.util.Base64Encoder;

/**
 * Base642 의 인코더. 입력 전체를 한 번에 처리한다 (finish == true). 플래그는 같은 값이라 인코딩은
 * {@link Base64Encoder} 가 한다.
 */
class Encoder extends Coder {
	final boolean usePadding;
	final boolean breakLines;
	final boolean useCrLf;
	private final Base64Encoder encoder;

	Encoder(int flags, byte[] output) {
		this.output = output;
		this.encoder = new Base64Encoder(flags, output);
		this.usePadding = this.encoder.doPadding;
		this.breakLines = this.encoder.doNewline;
		this.useCrLf = this.encoder.doCr;
	}

	@Override
	public int maxOutputSize(int len) {
		return len * 8 / 5 + 10;
	}

	@Override
	public boolean process(byte[] in, int inOffset, int length, boolean finish) {
		this.encoder.output = this.output;
		this.encoder.position = this.position;
		boolean done = this.encoder.process(in, inOffset, length, finish);
		this.position = this.encoder.position;
		return done;
	}
}
