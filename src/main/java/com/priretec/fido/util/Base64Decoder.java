package com.priretec.fido.util;

/**
 * Base64 decoder of {@link Base64Core}. Flag 8 selects the URL-safe alphabet. Line breaks and other white space are
 * skipped; padding is optional; any other character, or a lone trailing character, makes process() return false.
 */
public class Base64Decoder extends Base64Coder {
	private final boolean standard;
	private final boolean urlSafe;

	public Base64Decoder(int flags, byte[] output) {
		this(output, (flags & 8) == 0, (flags & 8) != 0);
	}

	/** A decoder that takes the standard alphabet, the URL-safe one, or (both true) either. */
	public Base64Decoder(byte[] output, boolean standard, boolean urlSafe) {
		this.output = output;
		this.standard = standard;
		this.urlSafe = urlSafe;
	}

	@Override
	public int estimateSize(int len) {
		return len * 3 / 4 + 10;
	}

	private int value(int c) {
		if (c >= 'A' && c <= 'Z') return c - 'A';
		if (c >= 'a' && c <= 'z') return c - 'a' + 26;
		if (c >= '0' && c <= '9') return c - '0' + 52;
		if (standard && c == '+' || urlSafe && c == '-') return 62;
		if (standard && c == '/' || urlSafe && c == '_') return 63;
		return -1;
	}

	@Override
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		int op = position;
		int acc = 0;
		int count = 0;
		boolean padded = false;
		for (int p = offset; p < offset + len; p++) {
			int c = input[p] & 0xff;
			if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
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
			acc = (acc << 6) | v;
			if (++count == 4) {
				op = put(op, (byte) (acc >> 16));
				op = put(op, (byte) (acc >> 8));
				op = put(op, (byte) acc);
				acc = 0;
				count = 0;
			}
		}
		if (count == 1) {
			return false;
		}
		if (count == 2) {
			op = put(op, (byte) (acc >> 4));
		} else if (count == 3) {
			op = put(op, (byte) (acc >> 10));
			op = put(op, (byte) (acc >> 2));
		}
		position = op;
		return true;
	}

	private int put(int op, byte b) {
		if (op == output.length) {
			byte[] bigger = new byte[output.length + 4];
			System.arraycopy(output, 0, bigger, 0, output.length);
			output = bigger;
		}
		output[op] = b;
		return op + 1;
	}
}
