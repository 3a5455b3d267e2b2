/*
 * Certificate helpers. One decides whether an X.509 certificate verifies under its own public key;
 * the other fetches a certificate revocation list from a URL and parses it. Both report failures
 * other than a bad signature or an unusable key as AuthException carrying the original exception's
 * message.
 */
package com.priretec.fido.uaf.util;

import com.priretec.fido.uaf.auth.common.AuthException;
import com.priretec.fido.uaf.protocol.ServerData;
import com.dalleria.touchen.onepass.sdk.misc.UrlSchemeText;

import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public class ETRICertPathValidator {

	public static boolean isSelfSigned(X509Certificate cert) throws AuthException {
		try {
			// The certificate counts as self-signed when its signature checks out against its own
			// key. A signature mismatch or an unsuitable key gives false, while encoding,
			// algorithm or provider problems surface as AuthException.
			cert.verify(cert.getPublicKey());
			return true;
		} catch (SignatureException sigEx) {
			return false;
		} catch (InvalidKeyException keyEx) {
			return false;
		} catch (CertificateException caEx) {
			throw new AuthException(caEx.getMessage());
		} catch (NoSuchAlgorithmException e) {
			throw new AuthException(e.getMessage());
		} catch (NoSuchProviderException e) {
			throw new AuthException(e.getMessage());
		}
	}

	/**
	 * Only URLs that start with one of the accepted prefixes are opened; any other string returns
	 * null without network access, so callers must treat null as "no CRL".
	 */
	private static X509CRL loadCrl(String crlURL) throws AuthException {
		if (crlURL.startsWith(UrlSchemeText.decodeString("")) 
				|| crlURL.startsWith(ServerData.decodeString("")) || crlURL.startsWith(UrlSchemeText.decodeString(""))) {
			try {
				InputStream crlStream = new URL(crlURL).openStream();
				try {
					CertificateFactory cf = CertificateFactory.getInstance("");
					return (X509CRL) cf.generateCRL(crlStream);
				} finally {
					crlStream.close();
				}
			} catch (Exception e) {
				throw new AuthException(e.getMessage());
			}
		}
		return null;
	}
}
