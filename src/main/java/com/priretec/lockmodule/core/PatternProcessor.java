package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Handler;

import com.priretec.lockmodule.AuthStrings;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.bioserver.BioServerManager;

/**
 * PatternProcessor is built on top of BioServerManager.
 * Each call is logged and then passed on to the BioServerManager.
 */
public class PatternProcessor {
    private final static String TAG = "PatternProcessor";
	private BioServerManager bioServerManager = null;
	private final String placeholder = "";

    /**
     * PatternProcessor constructor
     * @param context Context to create BioServerManager
     */
	public PatternProcessor(Context context) {
        OnePassLogger.d(TAG, TAG, ErrorMessages.decode(""));
        
        bioServerManager = new BioServerManager(context);
        
        OnePassLogger.d(TAG, TAG, AuthStrings.decode(""));
	}

    /**
     * Checks the lock status through BioServerManager.
     * @param transactionID transaction ID
     * @param deviceName Name for registered device
     * @param deviceId alias for identify current device
     * @param pw alias for password
     * @param style display style
     */
    public void checkLockStatus(String transactionID, String deviceName, String deviceId, String pw, int style) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
        
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + transactionID);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + deviceName);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + pw);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + style);

        bioServerManager.checkLockStatus(transactionID, deviceName, deviceId, pw, style);
        
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
	}

    /**
     * Sets handler to receive callbacks results from BioServerManager
     * @param resultHandler handler
     */
	public void setResultHandler(Handler resultHandler) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
        
        bioServerManager.setResultHandler(resultHandler);
		
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
	}

    /**
     * Registers a pattern form for BioServerManager.
     * @param transactionID transaction ID
     * @param deviceName name for registered device
     * @param deviceId alias for identify current device
     * @param pw alias for password
     * @param style display style
     */
	public void register(String transactionID, String deviceName, String deviceId, String pw, int style) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
        
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + transactionID);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + deviceName);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + pw);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + style);

        bioServerManager.regist(transactionID, deviceName, deviceId, pw, style);
        
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
	}

    /**
     * Authenticates a pattern form for BioServerManager.
     * @param transactionID transaction ID
     * @param msg Control Msg.
     * @param deviceName Name for registered device
     * @param deviceId alias for identify current device
     * @param pw alias for password
     * @param style display style
     */
	public void authenticate(String transactionID, String msg, String deviceName, String deviceId, String pw, int style) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));

        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + transactionID);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + msg);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + deviceName);
        OnePassLogger.i(TAG,ErrorMessages.decode(""),  AuthStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + pw);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + style);

        bioServerManager.authenticate(transactionID, msg, deviceName, deviceId, pw, style);
	}

    /**
     * Deregisters a pattern form from BioServerManager.
     * @param transactionID transaction ID
     * @param deviceId alias for identify current device
     * @param pw alias for password
     * @param style display style
     */
	public void deregister(String transactionID, String deviceId, String pw, int style) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));

        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + transactionID);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + pw);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + style);

        String[] idList = { deviceId };
        bioServerManager.deregist(transactionID, idList, pw, style);
        
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
	}

    /**
     * Change a registered pattern form.
     * 
     * @param transactionID The transaction ID.
     * @param msg Control Msg.
     * @param deviceName Name for registered device
     * @param deviceId alias for identify current device
     * @param pw alias for current password
     * @param newDeviceId alias for identify new device
     * @param newPw alias for new password
     * @param style display style
     */
    public void change(String transactionID, String msg, String deviceName, String deviceId, String pw, String newDeviceId, String newPw, int style) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));

        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + transactionID);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + msg);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + deviceName);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + pw);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + newDeviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + newPw);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + style);

        bioServerManager.change(transactionID, msg, deviceName, deviceId, pw, newDeviceId, newPw, style);
        
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
    }

	/**
    * Verifies a pattern to change a registered pattern form.
    * @param transactionID transaction ID
    * @param msg Control Msg.
    * @param deviceName Name for registered device
    * @param deviceId alias for identify current device
    * @param pw alias for current password
    * @param newDeviceId new alias for identify device  
    * @param style display style
    */
	public void changeVerify(String transactionID, String msg, String deviceName, String deviceId, String pw, String newDeviceId,  int style) {
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));

        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + transactionID);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + msg);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + deviceName);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + deviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + pw);
        OnePassLogger.i(TAG, ErrorMessages.decode(""),  AuthStrings.decode("") + newDeviceId);
        OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + style);

        bioServerManager.changeVerify(transactionID, msg, deviceName, deviceId, pw, newDeviceId, placeholder, style);
        
        OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
	}

  /**
  * Confirm change a registered pattern form.
  * @param transactionID transaction ID
  * @param style display style
  */
	public void changeConfirm(String transactionID, int style) {
    OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));

    OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + transactionID);
    OnePassLogger.i(TAG, ErrorMessages.decode(""), AuthStrings.decode("") + style);

    bioServerManager.changeConfirm(transactionID,style);
    
    OnePassLogger.d(TAG, ErrorMessages.decode(""), AuthStrings.decode(""));
	}
}
