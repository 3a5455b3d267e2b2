/*
 * Base type for the Base64 coders: process fills output and advances position.
 */
package com.dalleria.oms.asm.utility;

abstract class Base64Coder {
    public byte[] output;
    public int position;

    public abstract int maxOutputSize(int len);

    public abstract boolean process(byte[] input, int offset, int len, boolean finish);
}
