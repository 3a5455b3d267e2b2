/*
 * Shared encoder and decoder state: process writes output into buffer and advances position, which
 * Base64Codec then reads to size its result.
 */
package com.dalleria.oms.network.transport;

abstract class Base64Coder {
	// Encoder/decoder state
    public int position;
    public byte[] buffer;
    
    public abstract boolean process(byte[] input, int offset, int len, boolean finish);

    public abstract int maxOutputSize(int len);

}
