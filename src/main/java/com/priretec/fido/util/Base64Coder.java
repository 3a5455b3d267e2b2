/*
 * An output buffer and write position, shared between the caller and each process step.
 */
package com.priretec.fido.util;

abstract class Base64Coder {

        public byte[] output;
        public int position;

        public abstract boolean process(byte[] input, int offset, int len, boolean finish);

        public abstract int estimateSize(int len);
}
