/*
 * Encodes a byte range to Base64 characters in one call to process, writing straight into the
 * output array from position onward and advancing position. The caller must size that array, and
 * estimateSize gives a bound. Each call treats its input as complete, so the trailing partial
 * group and the final line break are written at the end of every call.
 */
package com.priretec.fido.util;

/**
 * Base64 encoder of {@link Base64Core}. Flags: 1 no padding, 2 no line breaks, 4 CRLF line breaks, 8 URL-safe
 * alphabet. Lines hold 76 characters (57 input bytes); each started line ends with a break unless 2 is set.
 */
public class Base64Encoder extends Base64Coder {
	private static final byte[] STANDARD =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	private static final byte[] URL_SAFE =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".getBytes();
	private static final int LINE_GROUPS = 19;

	public final boolean doPadding;
	public final boolean doNewline;
	public final boolean doCr;
	private final byte[] alphabet;

	public Base64Encoder(int flags, byte[] output) {
		this.output = output;
		this.doPadding = (flags & 1) == 0;
		this.doNewline = (flags & 2) == 0;
		this.doCr = (flags & 4) != 0;
		this.alphabet = (flags & 8) == 0 ? STANDARD : URL_SAFE;
	}

	@Override
	public int estimateSize(int len) {
		// Allows 1.6 output bytes per input byte against the 4/3 the encoding needs, leaving room
		// for line breaks; e.g. 57 bytes give 91 + 10 = 101, enough for 76 characters plus CRLF.
		return len * 8 / 5 + 10;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		int op = position;
		int end = offset + len;
		int groups = 0;
		int p = offset;
		while (end - p >= 3) {
			int v = ((input[p] & 0xff) << 16) | ((input[p + 1] & 0xff) << 8) | (input[p + 2] & 0xff);
			p += 3;
			output[op++] = alphabet[(v >> 18) & 0x3f];
			output[op++] = alphabet[(v >> 12) & 0x3f];
			output[op++] = alphabet[(v >> 6) & 0x3f];
			output[op++] = alphabet[v & 0x3f];
			if (doNewline && ++groups == LINE_GROUPS) {
				op = newline(op);
				groups = 0;
			}
		}
		int rest = end - p;
		if (rest > 0) {
			int v = (input[p] & 0xff) << 16;
			if (rest == 2) {
				v |= (input[p + 1] & 0xff) << 8;
			}
			output[op++] = alphabet[(v >> 18) & 0x3f];
			output[op++] = alphabet[(v >> 12) & 0x3f];
			if (rest == 2) {
				output[op++] = alphabet[(v >> 6) & 0x3f];
			}
			if (doPadding) {
				output[op++] = '=';
				if (rest == 1) {
					output[op++] = '=';
				}
			}
			// The partial group counts toward the line so the closing break below is still
			// written; e.g. 5 bytes give 4 characters, then 3 more and '=', then a break.
			groups++;
		}
		// After exactly 19 full groups, groups is back to 0, so no second break follows the one
		// already written.
		if (doNewline && groups > 0) {
			op = newline(op);
		}
		position = op;
		return true;
	}

	private int newline(int op) {
		if (doCr) {
			output[op++] = '\r';
		}
		output[op++] = '\n';
		return op;
	}
}
