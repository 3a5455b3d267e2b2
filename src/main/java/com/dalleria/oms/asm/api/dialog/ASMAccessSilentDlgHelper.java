/*
 * Handles setup, registration and authentication requests from the ASM processor without showing
 * any dialog, answering each through the caller's Handler. Each of the three open methods reads
 * the device ID, derives a wrap key from it with PBKDF2 in getRealWrapKey, asks AuthVerify to
 * build a UV token from that key, and posts a Message whose what code and Bundle flags tell the
 * handler the outcome. Setup also encrypts a fixed string under the wrap key and saves the result
 * as the attestation in the auth database before the token is built. The private helpers send the
 * inherited error response themselves and return null, so the callers only need to return.
 */
package com.dalleria.oms.asm.api.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.crypto.CryptoHelper2;
import com.priretec.fido.tlv.ProtocolException;
import com.priretec.fido.model.SensorReading;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.auth.data.AttestationInfo;
import com.dalleria.oms.auth.data.RegistrationState;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.command.AuthVerify;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.KeyDerivingCipher;

import java.security.MessageDigest;

/** 
 * @brief Silent dialog helper, handles register, authenticate and setup requests without user interaction.<br>
 *          The wrap key is derived from the device UDID, and the created UV token is sent to the handler.<br><br>
 *  
 * @see com.dalleria.oms.asm.api.dialog.ASMAccessDlgHelper
 *      
 */
public class ASMAccessSilentDlgHelper extends ASMAccessDlgHelper {

    /**
     * Tag passed as the first argument of every log call in this class.
     */
    private static final String CLASS_NAME = "ASMAccessSilentDlgHelper";  // Static Class Name
    
    /**
     * @brief constructor
     * @param _e_pActivity - Caller Activity
     * @param _e_pAsmDbHelper - AsmDbHelper
     * @param _e_pAuthDbHelper - AuthDbHelper
     * @param _e_pHandler - Handler sending the response back to the caller
     */
    public ASMAccessSilentDlgHelper(ASMProcessorActivity _e_pActivity, AsmDbHelper _e_pAsmDbHelper, AuthDbHelper _e_pAuthDbHelper, Handler _e_pHandler) {
        super(_e_pActivity, _e_pAsmDbHelper, _e_pAuthDbHelper, _e_pHandler);
    }
    
    /**
     * Returns true for every bundle, so the silent path never refuses evaluation.
     */
    @Override
    public boolean isEvaluate(Bundle _e_pBundleAccessDlgData) {
        return true;
    }    

    /**
     * Enrollment is judged only by whether the configuration record from the auth database holds
     * an attestation; getConfig must return a non-null object or the check below throws
     * NullPointerException.
     */
    @Override
    public boolean isEnrollment(Bundle _e_pBundleAccessDlgData) {
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );
        
        // Enrolled when a stored attestation is present
        AttestationInfo t_cAttestationInfo = m_authDbHelper.getConfig( "".getBytes() );  
        
        if( t_cAttestationInfo.getAttestation() != null ) {
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            
            return true;
        } else {
            OnePassLogger.w( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
        }
        
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );
        
        return false;
    }

    /**
     * Ignores the UDID, the biometrics flag and the bundle, and reports success without changing
     * any stored state.
     */
    @Override
    public boolean resetEnrollment(String UDID, boolean withBiometrics, Bundle pBundleDeregisterDlgData ) {
        return true;
    }
    
    /**
     * @brief silently stores the passcode and sends the UV token to the register handler on setup
     * @param keyHandle - key of the registration information
     * @param _e_pBundleSetupDlgData
     * @param _e_pBundleExtraData
     */
    @Override
    public void openSetupDialog(byte[] keyHandle, Bundle _e_pBundleSetupDlgData, Bundle _e_pBundleExtraData ) {
        // Setup runs four steps in order: derive the wrap key, store the encrypted passcode,
        // create the UV token, and post the result. A failure at any step ends the method after
        // one error response, so the handler gets either that response or the what 3 message,
        // never both.
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );        

        OnePassLogger.i( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") + _e_pBundleSetupDlgData );
        OnePassLogger.i( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") + _e_pBundleExtraData );

        // The device ID is turned into a String here and back into bytes below with the platform
        // default charset, and those bytes become the PBKDF2 password.
        String t_sUdid = getUDID(m_context);
        
        if( t_sUdid == null ) {
            OnePassLogger.e( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            super.returnErrorResponse();
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            return;
        }
        
        // 1. Get Passcode of the Verifier.
        AttestationInfo t_cAttestationInfo = m_authDbHelper.getConfig( keyHandle );
        // The wrap key must exist before the passcode step, because getRealPassCode encrypts with
        // it and createChallenge reuses the same key.
        byte[] t_sRealWrapKey = getRealWrapKey( keyHandle , t_sUdid.getBytes() );
        if( t_sRealWrapKey == null ) {
            return;     // getRealWrapKey has sent the error response
        }
        // The encrypted bytes replace the attestation of the record fetched for this key handle;
        // nothing is written to the database until updateConfig below.
        byte[] t_sPasscode = getRealPassCode( t_sRealWrapKey );
        if( t_sPasscode == null ) {
            return;     // getRealPassCode has sent the error response
        }
        t_cAttestationInfo.setAttestation( t_sPasscode );
        
        // 2. Save Passcode
        boolean t_bIsSucess = m_authDbHelper.updateConfig( t_cAttestationInfo );
        
        // If the store fails, no UV token is created, so a setup never hands out a token for a
        // passcode that was not saved.
        if( !t_bIsSucess ) {
            OnePassLogger.e( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            super.returnErrorResponse();
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            return;
        }
        
        // 3. Create Challenge
        AuthVerify t_cAuthVerify = new AuthVerify();
        // createChallenge gets the same wrap key that encrypted the stored passcode; a null result
        // is treated as failure.
        byte[] t_sUvToken = t_cAuthVerify.createChallenge( m_context, t_sRealWrapKey, keyHandle );
        
        if( t_sUvToken == null ) {
            OnePassLogger.e( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            super.returnErrorResponse();
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""),
                    Base64URLHelper.unscramble("") );
            return;
        }
        
        // 4. Send result to the handler
        ASMRegisterHandler t_cHandle = (ASMRegisterHandler) m_handler;
        // obtainMessage takes a pooled Message already targeted at this handler, so sendMessage
        // below delivers it on the handler's thread.
        Message t_cMsg = t_cHandle.obtainMessage();
        
        // message result
        t_cMsg.what = 3;
        
        Bundle t_cBundle = new Bundle();
        t_cBundle.putBoolean("usercancel", false );
        t_cBundle.putByteArray("uvtoken", t_sUvToken );
        // The wrap key goes in under a key name built by SensorReading.decode, so the handler must
        // read it back with that same call.
        t_cBundle.putByteArray(SensorReading.decode(""), t_sRealWrapKey);

        t_cMsg.setData( t_cBundle );

        // send result message
        t_cHandle.sendMessage(t_cMsg);
        
        OnePassLogger.d( CLASS_NAME, Base64URLHelper.unscramble(""), 
                SensorReading.decode("") );
    }

    /**
     * @brief silently sends the UV token to the register handler on registration
     * @param _e_pKeyHandle - key of the registration information
     * @param _e_pBundleRegisterData
     * @param _e_pBundleExtraData
     */
    @Override
    public void openRegisterInputDialog(byte[] _e_pKeyHandle, Bundle _e_pBundleRegisterData, Bundle _e_pBundleExtraData ) {
        OnePassLogger.d( CLASS_NAME, Base64URLHelper.unscramble(""), 
                SensorReading.decode("") );
        
        OnePassLogger.i( CLASS_NAME, Base64URLHelper.unscramble(""), 
                SensorReading.decode("") + _e_pBundleRegisterData );
        OnePassLogger.i( CLASS_NAME, Base64URLHelper.unscramble(""), 
                SensorReading.decode("") + _e_pBundleExtraData );
        
        // Registration stores nothing; it only derives the wrap key and turns it into a UV token
        // for the handler.
        String t_sUdid = getUDID(m_context);
        
        if( t_sUdid == null ) {
            OnePassLogger.e( CLASS_NAME, Base64URLHelper.unscramble(""), 
                    SensorReading.decode("") );
            super.returnErrorResponse();
            OnePassLogger.d( CLASS_NAME, Base64URLHelper.unscramble(""), 
                    SensorReading.decode("") );
            return;
        }
        
        // Same derivation as setup: the device ID bytes as the password and the stored key handle
        // of this registration as the salt.
        byte[] t_sRealWrapKey = getRealWrapKey( _e_pKeyHandle, t_sUdid.getBytes() );
        if( t_sRealWrapKey == null ) {
            return;     // getRealWrapKey has sent the error response
        }
        
        // 1. Create Challenge
        AuthVerify t_cAuthVerify = new AuthVerify();
        byte[] t_sUvToken = t_cAuthVerify.createChallenge(m_context, t_sRealWrapKey, _e_pKeyHandle);
        
        // The message is taken before the token check so that both the failure and the success
        // branch post through the same ASMRegisterHandler; any other handler type makes this cast
        // throw ClassCastException.
        ASMRegisterHandler t_cHandle = (ASMRegisterHandler) m_handler;
        Message t_cMsg = t_cHandle.obtainMessage();
        
        // A failed token is not sent as an error response; the handler receives code 3 with only
        // verifyfail set to true and no uvtoken entry.
        if( t_sUvToken == null ) {
            OnePassLogger.w( CLASS_NAME, Base64URLHelper.unscramble(""), 
                    SensorReading.decode("") );
            
            // message result
            t_cMsg.what = 3;  // failed to create challenge
            
            Bundle t_cBundle = new Bundle();
            t_cBundle.putBoolean("verifyfail", true );      // failed to verify
            
            t_cMsg.setData( t_cBundle );

            // send result message
            t_cHandle.sendMessage(t_cMsg);
            
            OnePassLogger.d( CLASS_NAME, Base64URLHelper.unscramble(""), 
                    SensorReading.decode("") );
            return;
        }
        
        // 2. Send result to the handler

        // message result
        t_cMsg.what = 5;
        
        Bundle t_cBundle = new Bundle();
        t_cBundle.putBoolean("usercancel", false );
        t_cBundle.putBoolean("internalerror", false );
        t_cBundle.putByteArray("uvtoken", t_sUvToken );
        // The wrap key's Bundle key here comes from Base64URLHelper.unscramble, while setup and
        // authentication use SensorReading.decode; the handler must read it with the matching
        // call.
        t_cBundle.putByteArray( Base64URLHelper.unscramble(""), t_sRealWrapKey);
        t_cMsg.setData( t_cBundle );

        // send result message
        t_cHandle.sendMessage(t_cMsg);
        
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );
    }

    /**
     * @brief silently sends the UV token to the authenticate handler on authentication
     * @param _e_sKeyHandle - key of the registration information
     * @param _e_pBundleAuthData
     * @param _e_pBundleExtraData
     */
    @Override
    public void openAuthenticateInputDialog(byte[] _e_sKeyHandle, Bundle _e_pBundleAuthData, Bundle _e_pBundleExtraData ) {
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );        

        OnePassLogger.i( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") + _e_pBundleAuthData );
        OnePassLogger.i( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") + _e_pBundleExtraData );

        String t_sUdid = getUDID(m_context);
        
        if( t_sUdid == null ) {
            OnePassLogger.e( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            super.returnErrorResponse();
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            return;
        }
        
        // Authentication derives the wrap key the same way, so a device whose ID has changed since
        // registration gets a different key and the token will not match.
        byte[] t_sRealWrapKey = getRealWrapKey( _e_sKeyHandle, t_sUdid.getBytes() );
        if( t_sRealWrapKey == null ) {
            return;     // getRealWrapKey has sent the error response
        }
        
        // 1. Create Challenge
        AuthVerify t_cAuthVerify = new AuthVerify();
        byte[] t_sUvToken = t_cAuthVerify.createChallenge( m_context, t_sRealWrapKey, _e_sKeyHandle );
        
        // Authentication results go to an ASMAuthenticateHandler; the cast throws
        // ClassCastException if the activity supplied a different handler type.
        ASMAuthenticateHandler t_cHandle = (ASMAuthenticateHandler) m_handler;
        Message t_cMsg = t_cHandle.obtainMessage();
        
        // Both the failure and the success branch use code 4, so the handler tells them apart only
        // by verifyfail versus the uvtoken entry.
        if( t_sUvToken == null ) {
            OnePassLogger.w( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            
            // message result
            t_cMsg.what = 4;  // failed to create challenge
            
            Bundle t_cBundle = new Bundle();
            t_cBundle.putBoolean("verifyfail", true );      // failed to verify
            
            t_cMsg.setData( t_cBundle );

            // send result message
            t_cHandle.sendMessage(t_cMsg);
            
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            return;
        }
        
        // 2. Send result to the handler
        
        // message result
        t_cMsg.what = 4;
        
        // The keys match those of the registration success Bundle, so a handler can read both
        // kinds of result in the same way.
        Bundle t_cBundle = new Bundle();
        t_cBundle.putBoolean("usercancel", false );
        t_cBundle.putBoolean("internalerror", false );
        t_cBundle.putByteArray("uvtoken", t_sUvToken );
        t_cBundle.putByteArray(SensorReading.decode(""), t_sRealWrapKey);
        t_cMsg.setData( t_cBundle );

        // send result message
        t_cHandle.sendMessage(t_cMsg);

        OnePassLogger.d( CLASS_NAME, Base64URLHelper.unscramble(""),
                SensorReading.decode("") );        
    }
    
    /**
     * new String never yields null, so a null from getDeviceID surfaces as a NullPointerException
     * here rather than as a null return.
     */
    private String getUDID(Context _e_pContext) {
        return new String( ASMUtility.getDeviceID(_e_pContext) );
    }
    
    /**
     * @brief Generate real passcode data from the given wrap key
     * @param _e_pPasscode - derived wrap key
     * @return passcode data, or null on failure
     */
    private byte[] getRealPassCode(byte[] _e_pPasscode) {
        // The parameter holds the derived wrap key, not a passcode; it is passed with the bytes of
        // the fixed string below to CryptoHelper2.encryptAes, so the stored result changes
        // whenever the wrap key does.
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );
        
        String t_sPasscode = "PASSCODE_KEY_PLACEHOLDER";
        
        try {
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            
            // Only ProtocolException is caught and turned into an error response with a null
            // return; any other exception from encryptAes reaches the caller uncaught.
            return CryptoHelper2.encryptAes(_e_pPasscode, t_sPasscode.getBytes());
        } catch (ProtocolException e) {
            OnePassLogger.e( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") + e.getMessage() );
            super.returnErrorResponse();
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            return null;
        }
    }

    /**
     * @brief create real wrapKey
     * @param _e_pKeyHandle - key of registration information
     * @param _e_pPassKey - UDID bytes of the device, derived with 1024 iterations
     * @return derived wrapKey, or null on failure
     */
    private byte[] getRealWrapKey(byte[] _e_pKeyHandle, byte[] _e_pPassKey) {
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );
        
        // A new cipher object is made on every call, so no key material is kept between requests.
        KeyDerivingCipher t_cKeyDerivingCipher = new KeyDerivingCipher();

        // The registration state for this key handle supplies the salt; a null state throws
        // NullPointerException below, which the CryptoException catch does not handle.
        RegistrationState t_cRegistrationState = m_authDbHelper.getAuthenticator(_e_pKeyHandle);

        try {
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            
            // PBKDF2 runs 1024 iterations and asks for 256/8 = 32 bytes, giving a 256-bit key; the
            // same device ID and stored key handle always reproduce the same key.
            return t_cKeyDerivingCipher.pbkdf2(_e_pPassKey, (t_cRegistrationState.getKeyHandle()), 1024, 256/8);
        } catch (CryptoException e) {
            OnePassLogger.e( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") + e.getMessage() );
            super.returnErrorResponse();
            OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") );
            return null;
        }
    }

    /**
     * @brief compute SHA256
     */
    public static byte[] SHA256(byte[] _e_pData) {
        // Returns the 32-byte SHA-256 digest of the input, or null if the digest cannot be
        // computed; a null input makes digest throw, and the broad catch turns that into a null
        // return as well.
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );
        
        MessageDigest md;
        byte[] sha256hash = null;
        
        try {
            md = MessageDigest.getInstance("SHA-256");
            // digest hashes the whole array in one call and resets the MessageDigest; since md is
            // local, no state is shared between calls.
            sha256hash = md.digest(_e_pData);
        } catch ( Exception e ) {
            OnePassLogger.e( CLASS_NAME, SensorReading.decode(""), 
                    Base64URLHelper.unscramble("") + e.getMessage());
        }
        
        OnePassLogger.d( CLASS_NAME, SensorReading.decode(""), 
                Base64URLHelper.unscramble("") );        
        
        return sha256hash;
    }
}
