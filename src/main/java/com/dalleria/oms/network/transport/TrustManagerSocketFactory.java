/*
 * Socket factory backed by an SSLContext whose only trust manager is the supplied TrustVerifier,
 * so server certificates are judged by that verifier. Each createSocket overload fetches the
 * context's socket factory and passes its arguments through unchanged.
 */
package com.dalleria.oms.network.transport;

import com.dalleria.oms.asm.utility.RandomKeyGenerator;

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

    public TrustManagerSocketFactory(TrustVerifier tm, String hostName) throws 
                            KeyManagementException, NoSuchAlgorithmException {
        // The context is built and initialized in the constructor; null key managers let the
        // installed providers supply the default, and a fresh SecureRandom seeds the handshakes.
        sslContext = SSLContext.getInstance(RandomKeyGenerator.unscramble(""));
        sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return null;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return null;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; when autoClose is true, closing the
        // returned socket also closes s.
        return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }
    
    /**
     * Exposes the same context for callers that need it directly, for example to obtain its own
     * socket factory.
     */
    public SSLContext getSslContext() {
        return sslContext;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }
}
