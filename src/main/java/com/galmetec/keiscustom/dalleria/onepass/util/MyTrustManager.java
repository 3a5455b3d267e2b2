/*
 * Wraps the platform's default X509 trust manager: client and server chain checks are passed
 * straight to it, and the accepted issuers are a snapshot taken from it at construction. The
 * constructor finds the delegate through a TrustManagerFactory initialised with the system store
 * and fails with IOException if none is an X509TrustManager. setServerURL keeps only the host part
 * of a URL.
 */
package com.galmetec.keiscustom.dalleria.onepass.util;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyTrustManager implements X509TrustManager {

    private X509TrustManager      defaultTrustManager;
    private KeyStore              keyStore;
    private X509Certificate[]     acceptedIssuers;
    private String                serverURL;

    public MyTrustManager() throws IOException, KeyStoreException, NoSuchAlgorithmException {
        this(null);
    }

    public MyTrustManager(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException {

        this.defaultTrustManager = getDefaultManager();
        // Failing here keeps the check methods from ever running with a null delegate.
        if(this.defaultTrustManager == null) throw new IOException("Couldn't load X509TrustManager");
        this.acceptedIssuers = this.defaultTrustManager.getAcceptedIssuers();

    }

    /**
     * Appends every issuer that tm accepts to collection, in order, without removing duplicates.
     */
    private void addToAccepted(ArrayList<X509Certificate> collection, X509TrustManager tm) {
        X509Certificate certArray[] = tm.getAcceptedIssuers();
        for (X509Certificate cert : certArray)
            collection.add(cert);
    }

    private X509TrustManager getDefaultManager() throws KeyStoreException, NoSuchAlgorithmException {

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore)null);
        return getX509TrustManager(tmf);
    }

    /**
     * Returns the first X509TrustManager the factory offers, or null if there is none.
     */
    private X509TrustManager getX509TrustManager(TrustManagerFactory tmf) {

        for(TrustManager tm : tmf.getTrustManagers())
            if(tm instanceof X509TrustManager)
                return (X509TrustManager)tm;
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the chain does not end at a CA in the platform store;
        // host names are not checked here.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns the array captured in the constructor, the same instance on every call.
        return this.acceptedIssuers;
    }

    public KeyStore getKeyStore(){
        return keyStore;
    }

    public void setServerURL(String url) {
        try {
            this.serverURL = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
