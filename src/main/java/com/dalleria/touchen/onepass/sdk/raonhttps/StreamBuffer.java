/*
 * Base for byte buffers sharing a position, with abstract fill and integer reads.
 */
package com.dalleria.touchen.onepass.sdk.raonhttps;

abstract class StreamBuffer {
	public int position = 0;
	public byte[] buffer;
	public abstract int readInt(int flag);
	public abstract boolean fill(byte[] input, int offset, int length, boolean finish);
}
