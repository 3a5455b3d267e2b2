package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import com.priretec.fido.tlv.ProtocolException;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Key chain kept in the device's trusted environment (Android KeyStore): the authenticator commands create, use and
 * remove the authentication key through it. FingerKeyChain (EC) and FingerKeyChainRSA implement it.
 */
public interface TEE {
    void createKey(byte[] keyId) throws ProtocolException;

    void readyToSign(byte[] keyId) throws ProtocolException;

    byte[] Sign(byte[] data) throws SignatureException;

    byte[] getLastKey();

    PrivateKey getPrivateKey(byte[] keyId);

    PublicKey getPublicKey(byte[] keyId);

    void removeKey(byte[] keyId);
}
