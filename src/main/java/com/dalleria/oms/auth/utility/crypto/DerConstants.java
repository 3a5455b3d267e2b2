package com.dalleria.oms.auth.utility.crypto;

/**
 * DER encodings that the parsers and encoders of this package match and write.
 */
public final class DerConstants {
	private DerConstants() {
	}

	/** OID countryName (2.5.4.6), the C of a distinguished name */
	public static final byte[] PREFIX_A = { 0x06, 0x03, 0x55, 0x04, 0x06 };

	/** OID organizationName (2.5.4.10), the O */
	public static final byte[] PREFIX_B = { 0x06, 0x03, 0x55, 0x04, 0x0A };

	/** OID organizationalUnitName (2.5.4.11), the OU (repeated) */
	public static final byte[] PREFIX_C = { 0x06, 0x03, 0x55, 0x04, 0x0B };

	/** OID commonName (2.5.4.3), the CN */
	public static final byte[] PREFIX_D = { 0x06, 0x03, 0x55, 0x04, 0x03 };

	/** DER NULL */
	public static final byte[] DELIMITER = { 0x05, 0x00 };

	/** context-specific constructed tag [0] that introduces the certificate */
	public static final byte[] PREFIX = { (byte) 0xA0 };
}
