/*
 * Carries channel-binding values as strings and converts them to and from JSON through Util.gson,
 * which uses the field names as keys. setBindingData fills two fields from one byte array: an
 * encoded hash goes into serverEndPoint and the encoded bytes themselves go into
 * tlsServerCertificate. matches compares this binding with another one field by field and returns
 * true unless a compared pair differs.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.auth.crypto.CryptoHelper;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.Util;
import com.dalleria.common.logger.OnePassLogger;

public class ChannelBinding implements UAFObject {
	private static final String CLASS_NAME = "RaonHTTPRequest";

	String serverEndPoint;
	String tlsServerCertificate;	// 인증서
	String tlsUnique;
	// Field name is the JSON key used by Gson
	String cid_pubkey;

	public ChannelBinding() {

	}

	public String getServerEndPoint() {
		return serverEndPoint;
	}

	public void setServerEndPoint(String serverEndPoint) {
		this.serverEndPoint = serverEndPoint;
	}

	/**
	 * If CryptoHelper.hash throws AuthException, the error is only logged. serverEndPoint then
	 * keeps its earlier value, but tlsServerCertificate below is still overwritten.
	 */
	public void setBindingData(byte[] data) {
		byte[] thumb = null;
		
		try {
			thumb = CryptoHelper.hash(data);
		} catch (AuthException e) {
			OnePassLogger.e(CLASS_NAME, AuthCriteria.unmask(""), e.getMessage());
		}

		if(thumb != null)
			this.serverEndPoint = Base64URLHelper.encodeUrlToString(thumb);

		this.tlsServerCertificate = Base64URLHelper.encodeUrlToString(data);
	}

	public String getTlsServerCertificate() {
		return tlsServerCertificate;
	}

	public void setTlsServerCertificate(String tlsServerCertificate) {
		this.tlsServerCertificate = tlsServerCertificate;
	}

	public String getTlsUnique() {
		return tlsUnique;
	}

	public void setTlsUnique(String tlsUnique) {
		this.tlsUnique = tlsUnique;
	}

	public String getCidPubkey() {
		return cid_pubkey;
	}

	public void setCidPubkey(String cid_pubkey) {
		this.cid_pubkey = cid_pubkey;
	}

	@Override
	public String toJson() {
		return Util.gson.toJson(this);
	}

	@Override
	public void fromJson(String inputData) {
		// Gson fills a fresh instance, and its four values are copied into this one, so a key
		// missing from the JSON sets the matching field to null.
		ChannelBinding tmp = Util.gson.fromJson(inputData, this.getClass());
		this.serverEndPoint = tmp.getServerEndPoint();
		this.tlsServerCertificate = tmp.getTlsServerCertificate();
		this.tlsUnique = tmp.getTlsUnique();
		this.cid_pubkey = tmp.getCidPubkey();
	}

	/**
	 * A field that is null here is skipped. A non-null serverEndPoint or tlsServerCertificate must
	 * equal the other side's value, so a null there gives false. tlsUnique and cid_pubkey are
	 * compared only when both sides hold a value. For example, tlsUnique "x" here and null there
	 * gives true, while "x" here and "y" there gives false. If every field here is null, what is
	 * never read.
	 */
	public boolean matches(ChannelBinding what) {
		if (this.serverEndPoint != null && 
				!this.serverEndPoint.equals(what.getServerEndPoint())) {
			return false;
		}

		if (this.tlsServerCertificate != null &&
				!this.tlsServerCertificate.equals(what.getTlsServerCertificate())) {
			return false;
		}

		if(this.tlsUnique != null)
		{
			if(what.getTlsUnique() != null && !this.tlsUnique.equals(what.getTlsUnique()))
			{
				return false;
			}
		}

		if(this.cid_pubkey != null)
		{
			if(what.getCidPubkey() != null && !this.cid_pubkey.equals(what.getCidPubkey()))
			{
				return false;
			}
		}

		return true;
	}

	@Override
	public void validate() { }

}
