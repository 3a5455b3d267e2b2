/*
 * Builds and reads a DER structure of a version integer, a fixed delimiter, a challenge octet
 * string and an optional certificate, working through the Asn1Codec in codec. encode returns new
 * bytes without touching the fields, while parse fills version, header, payload and checksum,
 * which the getters then return. decodeLiteral is a standalone helper that restores a string by
 * XOR.
 */
package com.dalleria.oms.auth.utility.crypto;

public class SignedEnvelope {
	public Asn1Codec codec;
	private int version;
	private byte [] header;
	private byte [] payload;
	private byte [] checksum;
	public SignedEnvelope(){
		codec = new Asn1Codec();
	}
	public byte[] getChecksum() {
		return checksum;
	}
	public byte[] getPayload() {
		return payload;
	}
	/**
	 * Concatenates version 0, DerConstants.DELIMITER, the challenge as an octet string and, for a
	 * non-null cert, DerConstants.PREFIX and the raw cert, then wraps it all in one sequence.
	 * rdnBody is sized from exactly these lengths, so offset ends at its length.
	 */
	public byte[] encode( byte [] challenge, byte []cert )
	{
		byte [] rdnVersion = codec.encodeInteger(0);
		byte [] rdnNull = DerConstants.DELIMITER;
		byte [] rdnChallenge = codec.encodeOctetString( challenge );
		
		byte [] rdnCertHeader = null;
		
		int rdnCertSize = 0;
		
		// cert 가 없으면 Certificate 생략
		if( cert != null )
		{
			rdnCertHeader = DerConstants.PREFIX;
			rdnCertSize = rdnCertHeader.length + cert.length;
		}
		
		int offset = 0;
		
		byte [] rdnBody = new byte [ rdnVersion.length + rdnNull.length + rdnChallenge.length + rdnCertSize ];
		
		System.arraycopy( rdnVersion, 0, rdnBody, offset, rdnVersion.length );		
		offset += rdnVersion.length;
		
		System.arraycopy( rdnNull, 0, rdnBody, offset, rdnNull.length );
		offset += rdnNull.length;
		
		System.arraycopy( rdnChallenge, 0, rdnBody, offset, rdnChallenge.length );
		offset += rdnChallenge.length;
		
		if( rdnCertSize != 0 ) {
			System.arraycopy( rdnCertHeader, 0, rdnBody, offset, rdnCertHeader.length );
			offset += rdnCertHeader.length;
			
			System.arraycopy( cert, 0, rdnBody, offset, cert.length );
			offset += cert.length;
		}
		
		return codec.encodeSequence( rdnBody );
	}
	
	public SignedEnvelope ( byte [] encoded )
		throws CryptoException
	{
		this();
		parse( encoded );
	}
	
	/**
	 * Calls encode but keeps none of its output; the getters stay null unless parse runs.
	 */
	public SignedEnvelope( byte [] challenge, byte [] cert )
	{
		this();
		encode( challenge, cert );
	}
	
	/**
	 * Reads the outer sequence header, the version integer, an inner sequence and the octet string
	 * in that order, advancing offset by each element's consumed bytes; version takes the tag of
	 * the integer result.
	 */
	public void parse( byte [] encoded )
		throws CryptoException
	{
		int offset = 0;
		
		// FIXME 실제 Tag값을 체크해야 함
		ParseResult ret = codec.parseSequence( encoded, offset );
		
		offset += ret.consumed;				
		
		ret = codec.parseInteger( encoded, offset );
		
		this.version = ret.tag;
		offset += ret.consumed;				
		
		ret = codec.parseSequence( encoded, offset );				
		
		{	
			// headerSize bytes are copied from index 0 of encoded, not from offset, and offset
			// then skips the whole inner sequence.
			int headerSize = ret.consumed + ret.length;
			this.header = new byte[ headerSize ];
			System.arraycopy( encoded, 0, this.header, 0, headerSize );
			offset += headerSize;
		}
		
		ret = codec.parseOctetString( encoded, offset );
		
		this.payload = ret.payload;
		offset += ret.consumed;
		
		// The checksum is always the last 20 bytes, wherever parsing stopped: bytes 80 to 99 of a
		// 100-byte input. Input shorter than 20 bytes throws.
		this.checksum = new byte[ 20 ];				
		System.arraycopy( encoded, encoded.length - 20, this.checksum, 0, 20 );
	}
	
	public int getVersion() {
		return version;
	}
	
	public byte[] getHeader() {
		return header;
	}
	
	// 뒤에서부터 0x3c, 0x1e 를 번갈아 XOR 하여 복원한다.
	public static String decodeLiteral(String source) {
		// The key depends on distance from the end: for length 3, indices 2 and 0 use 0x3c and
		// index 1 uses 0x1e.
		char[] result = new char[source.length()];
		int i = source.length() - 1;
		while(i >= 0) {
			result[i] = (char) (source.charAt(i) ^ 0x3c);
			i--;
			if (i < 0) {
				break;
			}
			result[i] = (char) (source.charAt(i) ^ 0x1e);
			i--;
		}

		return new String(result);
	}
}
