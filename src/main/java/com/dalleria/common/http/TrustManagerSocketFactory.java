/*
 * Wraps an SSLContext initialised with the supplied trust manager and passes every socket request
 * to that context's own socket factory. Callers can install this object as an SSLSocketFactory or
 * take the context directly through getSslContext. Construction throws NoSuchAlgorithmException if
 * the requested protocol is unavailable, or KeyManagementException if initialisation fails.
 */
package com.dalleria.common.http;

import com.dalleria.common.logger.RSLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TrustManagerSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext = null;

	public TrustManagerSocketFactory(
			CertificateTrustManager certificateTrustManager,
			String certificationCAbinData) throws KeyManagementException,
			NoSuchAlgorithmException {
		this.sslContext = SSLContext.getInstance(RSLogger.decrypt(""));
		// The trust manager array holds only the supplied manager, so it alone judges the server's
		// certificate chain.
		this.sslContext.init(null,
				new TrustManager[] { certificateTrustManager },
				new SecureRandom());
	}

	public SSLContext getSslContext() {
		return this.sslContext;
	}

	/**
	 * Layers TLS over an already connected socket, for example one opened through a proxy;
	 * autoClose decides whether closing the TLS socket also closes s.
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(s, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(address, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress clientAddress,
			int clientPort) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(host, port,
				clientAddress, clientPort);
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress clientAddress, int clientPort) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(address, port,
				clientAddress, clientPort);
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return null;
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return null;
	}
}
