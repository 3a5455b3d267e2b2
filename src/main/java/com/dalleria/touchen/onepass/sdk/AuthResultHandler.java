/*
 * Handles authentication result messages. On a successful result it builds the
 * biometric-certificate response and sends the pending reply. Messages with what 1000 and 1001 are
 * handled the same way, except for the bundle key used to read the secret bytes. On resultCode
 * 1200, a fresh AdditionalBioCertResponseContext is filled from the OPBioCertManager singleton's
 * base64 public key info and certificate. The returned bytes are stored on the owning
 * OPAuthentication, and sendResponse is called with its lastMessage. Any other result code goes to
 * sendError, and other what values are only logged.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.metadata.rgbPalletteEntry;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.sdk.context.AdditionalBioCertResponseContext;

class AuthResultHandler extends Handler {
	/**
	 * The owning authentication is shared state: this handler writes its bioCertResponse and
	 * secretBytes and reads its context and lastMessage.
	 */
	final OPAuthentication authentication;
	
	AuthResultHandler(OPAuthentication auth) {
		super();
		authentication = auth;
	}
	
	@Override
	public void handleMessage(Message msg) {
		OnePassLogger.d("OPAuthentication", Deregister.decodeXor(""), rgbPalletteEntry.unscramble(""));
		OnePassLogger.i("OPAuthentication", Deregister.decodeXor(""), rgbPalletteEntry.unscramble(""));
       if (msg.what == 1000) {
            Bundle responseData = msg.getData();
            // Bundle.getInt returns 0 for a missing key, so a reply without resultCode takes the
            // sendError path with code 0.
            int resultCode = responseData.getInt("resultCode");
            String resultMsg = responseData.getString("resultMsg");
            // 1200 is the only success value. A resultCode of 1300, for example, skips certificate
            // loading and passes 1300 and resultMsg straight to sendError.
            if (resultCode == 1200) {
                authentication.bioCertResponse = null;
                authentication.bioCertResponse = new AdditionalBioCertResponseContext();
				OPBioCertManager mgr = OPBioCertManager.getInstance(authentication.context);
                authentication.bioCertResponse.setPukHash(mgr.getPubkeyInfoB64());
                authentication.bioCertResponse.setCertificate(mgr.getCertificateB64());
                // The response context and secretBytes are both assigned before sendResponse runs,
                // so they are in place when it reads the authentication object.
                authentication.secretBytes = responseData.getByteArray(Deregister.decodeXor(""));
                authentication.sendResponse(authentication.lastMessage);
            } else {
				authentication.sendError(resultCode, resultMsg);
             
            }
        } else if (msg.what == 1001) {
            Bundle responseData = msg.getData();
            int resultCode = responseData.getInt("resultCode");
            String resultMsg = responseData.getString("resultMsg");
            if (resultCode == 1200) {
                authentication.bioCertResponse = null;
                authentication.bioCertResponse = new AdditionalBioCertResponseContext();
				OPBioCertManager mgr = OPBioCertManager.getInstance(authentication.context);
                authentication.bioCertResponse.setPukHash(mgr.getPubkeyInfoB64());
                authentication.bioCertResponse.setCertificate(mgr.getCertificateB64());
                // Same steps as the 1000 branch; only the key used to fetch the byte array
                // differs.
                authentication.secretBytes = responseData.getByteArray(rgbPalletteEntry.unscramble(""));
                authentication.sendResponse(authentication.lastMessage);
            } else {
				authentication.sendError(resultCode, resultMsg);
             
            }
        }
		OnePassLogger.d("OPAuthentication", Deregister.decodeXor(""), rgbPalletteEntry.unscramble(""));
    }
}
