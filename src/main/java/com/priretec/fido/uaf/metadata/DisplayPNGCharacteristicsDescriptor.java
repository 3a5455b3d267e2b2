package com.priretec.fido.uaf.metadata;

/**
 * <pre>
 * DisplayPNGCharacteristicsDescriptor : PNG 특성 (transaction confirmation display).
 * The static lookups are the package's string table: the callers' arguments are hidden (emptied); no decoding is
 * done, a lookup yields the value it is given.
 * </pre>
 */
public class DisplayPNGCharacteristicsDescriptor {
	private long width;
	private long height;
	private short bitDepth;
	private short colorType;
	private short compression;
	private short filter;
	private short interlace;
	private rgbPalletteEntry[] plte;

	public static String decode(String value) {
		return value;
	}

	public static String decodeString(String value) {
		return value;
	}
}
