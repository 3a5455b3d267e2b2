/*
 * Checks TLS server chains against one CA certificate passed in as bytes, or against the
 * platform's default trust store when none is passed, and keeps the leaf certificate of the latest
 * chain that passed. The constructor takes the first X509TrustManager a TrustManagerFactory
 * offers, and every check goes to it; checkServerTrusted also records the leaf for
 * getServerCertificate.
 */
package com.dalleria.common.http;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 서버 인증서 검증. CA(DER 또는 PEM) 가 주어지면 그 CA 로만, 아니면 기기의 기본 CA 로 검증하고, 검증된 서버
 * 인증서를 보관한다 (채널 바인딩).
 */
public class CertificateTrustManager implements X509TrustManager {
	private final X509TrustManager delegate;
	/**
	 * Volatile because the TLS handshake thread writes it and other threads read it afterwards.
	 */
	private volatile X509Certificate serverCertificate;

	public CertificateTrustManager(byte[] certificationCA) throws Exception {
		KeyStore keyStore = null;
		// Null or empty bytes leave keyStore null, and factory.init(null) then falls back to the
		// default system CAs.
		if (certificationCA != null && certificationCA.length > 0) {
			X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certificationCA));
			keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null, null) creates an empty in-memory store; setCertificateEntry throws on a
			// store that was never loaded.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);
		}
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		X509TrustManager found = null;
		for (TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				found = (X509TrustManager) trustManager;
				break;
			}
		}
		if (found == null) {
			throw new CertificateException("no X509TrustManager");
		}
		this.delegate = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		this.delegate.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		this.delegate.checkServerTrusted(chain, authType);
		// Stored only after the delegate returns, so a rejected chain throws first and never
		// replaces the kept certificate; chain[0] is the server's own certificate.
		this.serverCertificate = chain[0];
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.delegate.getAcceptedIssuers();
	}

	/** 마지막으로 검증된 서버 인증서 (없으면 null) */
	public X509Certificate getServerCertificate() {
		return this.serverCertificate;
	}
}
