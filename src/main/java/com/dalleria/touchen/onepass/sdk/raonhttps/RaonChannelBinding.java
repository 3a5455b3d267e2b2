/*
 * Carries four channel-binding strings that round-trip through the shared Gson instance.
 * computeBindings fills two of them from a server certificate; the other two are set directly or
 * through fromJson.
 */
package com.dalleria.touchen.onepass.sdk.raonhttps;

import com.dalleria.common.json.GsonHolder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RaonChannelBinding {
	String serverEndPoint;
	String tlsServerCertificate;
	String tlsUnique;
	String cid_pubkey;

	public void setServerEndPoint(String value) { serverEndPoint = value; }
	public void setTlsServerCertificate(String value) { tlsServerCertificate = value; }
	public void setTlsUnique(String value) { tlsUnique = value; }
	public void setCidPubkey(String value) { cid_pubkey = value; }

	public String getServerEndPoint() { return serverEndPoint; }
	public String getTlsServerCertificate() { return tlsServerCertificate; }
	public String getTlsUnique() { return tlsUnique; }
	public String getCidPubkey() { return cid_pubkey; }

	public String toJson() {
		return GsonHolder.gson.toJson(this);
	}

	public void fromJson(String json) {
		// All four fields are copied from a freshly parsed instance, so any key absent from the
		// JSON resets that field to null instead of keeping its current value.
		RaonChannelBinding temp = GsonHolder.gson.fromJson(json, this.getClass());
		serverEndPoint = temp.getServerEndPoint();
		tlsServerCertificate = temp.getTlsServerCertificate();
		tlsUnique = temp.getTlsUnique();
		cid_pubkey = temp.getCidPubkey();
	}

	private byte[] sha256(byte[] data) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(data);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}

	}

	// serverEndPoint holds the encoded certificate hash, tlsServerCertificate the encoded certificate
	public void computeBindings(byte[] certificate_der) {
		// If sha256 returns null, serverEndPoint keeps its previous value, while
		// tlsServerCertificate is set regardless.
		byte[] hash_cert = sha256(certificate_der);
		if (hash_cert != null) {
			serverEndPoint = ByteEncoder.bytesToString11(hash_cert);
		}

		tlsServerCertificate = ByteEncoder.bytesToString11(certificate_der);

	}
}
