package com.dalleria.common.http;

abstract class Coder {
	// ~ Methods
	// ----------------------------------------------------------------

	/**
	 * 처리 후 버퍼 사이즈 값 받기
	 * 
	 * @return output buffer size
	 */
	public abstract int maxOutputSize(int len);

	/**
	 * Encoding/Decoding 처리
	 * 
	 * @param in
	 *            
	 * @param inOffset
	 *            
	 * @param length
	 * 
	 * @param finish
	 * 
	 * @return true is success
	 */
	public abstract boolean process(byte[] in, int inOffset, int length,
			boolean finish);

	/** 처리 결과 byte array */
	public byte[] output;

	/** Current return of 버퍼 안 */
	public int position;

}
