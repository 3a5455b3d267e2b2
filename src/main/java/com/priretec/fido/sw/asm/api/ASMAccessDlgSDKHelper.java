/*
 * Base class that runs an authenticator's dialog flows and turns each dialog's result into a
 * message for the caller. getInstance reads a map from AAID to helper class name out of a
 * properties resource, builds the registered subclass by reflection, and binds it to the database
 * helpers, handler and processor activity. Callers then use one of the open methods. Each one
 * records an open type and either asks the subclass to show its dialog (when the request bundle is
 * empty) or passes the dialog's result bundle to receiveDataForHelper. That method checks the
 * bundle and picks a register, authenticate or deregister branch from the runtime class of the
 * handler. The answer is either a Message posted to the handler or an error report to the
 * processor activity. The open type, the setup stage and the wrong-passcode count live in instance
 * fields, so one instance must see both the open call and its result.
 */
package com.priretec.fido.sw.asm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.crypto.SignatureChecker;
import com.priretec.fido.model.SensorReading;
import com.priretec.fido.util.ValueUtil;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.api.proc_dialog.ASMAuthenticateHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMDeregisterHandler;
import com.dalleria.oms.asm.api.proc_dialog.ASMRegisterHandler;
import com.dalleria.oms.asm.model.AsmDbHelper;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.utility.Base64URLHelper;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.data.AuthStringDecoder;
import com.dalleria.oms.auth.command.AuthChange;
import com.dalleria.oms.auth.command.AuthVerify;
import com.dalleria.oms.auth.data.AuthDbHelper;
import com.dalleria.oms.auth.utility.PropertiesReader;
import com.dalleria.oms.auth.utility.crypto.CryptoException;
import com.dalleria.oms.auth.utility.crypto.KeyDerivingCipher;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

public abstract class ASMAccessDlgSDKHelper
{
   private static final String CLASS_NAME = "";
   /**
    * Shared singleton, replaced by every successful getInstance call; a failed call returns null
    * but leaves the previous value here.
    */
   private static ASMAccessDlgSDKHelper instance = null;

   /**
    * Consecutive failed challenge creations in the register and authenticate paths; reset to 0 by
    * init and on each success, and the fifth failure ends the flow with an error.
    */
   private int m_wrongPasscodeCnt;
   private byte[] m_aaid;

   /**
    * Which open method started the current flow: 0 setup, 1 register, 2 authenticate, 3 setting, 4
    * reset enrollment; checkResponse and receiveDataForASMRegHelper branch on it.
    */
   private int m_openType;
   /**
    * Setup stage used only when the open type is 0: 0 means the first dialog result is still
    * pending, and 1 means the next result should produce a challenge.
    */
   private int m_reqType;

   private AsmDbHelper m_asmDbHelper;
   private AuthDbHelper m_authDbHelper;

   protected ASMProcessorActivity m_asmProcessorActivity;

   protected static final String ASMHELPER_RESULT = "";
   protected static final String ASMHELPER_DATA = "";
   protected static final String ASMHELPER_RES = "res";
   protected static final String ASMHELPER_WRAPKEY = "";
   protected static final String ASMHELPER_ADDINFO = "";
   protected static final String ASMHELPER_BIOKEYID = "";
   protected static final String ASMHELPER_SVCID = "";
   protected static final String ASMHELPER_SITEID = "";
   protected static final String ASMHELPER_DEVICEID = "";
   protected static final String ASMHELPER_TRANSACTIONID = "";
   protected static final String ASMHELPER_LOCKSTATUSINFO = "";

   /**
    * Status codes a dialog reports under the "res" key; the switch statements below compare
    * against the same numeric literals, so the two must stay in step.
    */
   protected static final short ASMHELPER_SUCCESS = 0;
   protected static final short ASMHELPER_CANCEL = 1;
   protected static final short ASMHELPER_FAILED = 2;
   protected static final short ASMHELPER_LOCK = 251;
   protected static final short ASMHELPER_LICENSEERROR = 252;
   protected static final short ASMHELPER_TIMEOVER = 253;
   protected static final short ASMHELPER_TRYCOUNTOVER = 254;
   protected static final short ASMHELPER_UNKNOWN = 255;
   protected static final short ASMHELPER_CUSTOM = 20000;

   /**
    * The constructor sets both fields to the same Context; release clears both.
    */
   protected Context m_activity;
   protected Context m_context;
   /**
    * Public so that callers can read it; its runtime class selects the branch in
    * receiveDataForHelper and it carries every result message.
    */
   public Handler m_handler;

   public static void setPreGetInstance(){
   }

   // Looks up the helper class registered for the AAID and instantiates it reflectively
   public static synchronized ASMAccessDlgSDKHelper getInstance(Context context, AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper, Handler handler, String aaid, ASMProcessorActivity activity){
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      
      // The properties are loaded again on each call, so changes to the resource are picked up
      // without caching.
      DlgHelperListProp dlgHelperList = new DlgHelperListProp();
      dlgHelperList.readPropertiesFromFile(context);
      
      if(dlgHelperList.getInfoMap().containsKey(aaid))
      {
         String helperName = (String)dlgHelperList.getInfoMap().get(aaid);
         try
         {
            // getConstructor only finds public constructors, so a registered subclass must declare
            // a public (Context, Handler) constructor or the lookup fails with
            // NoSuchMethodException and null is returned.
            Class<?> helperClass = Class.forName(helperName);
            Constructor<?> cons = helperClass.getConstructor(
                                     new Class[] {Context.class, Handler.class});
            // A class that does not extend this one fails the cast with ClassCastException, which
            // the general Exception handler catches, so the call returns null.
            instance = (ASMAccessDlgSDKHelper)cons.newInstance(
                          new Object[] {context, handler});
            OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                            new StringBuilder().append(SensorReading.decode(""))
                            .append(aaid.toString()).append(SignatureChecker.xorDecode("")).append((String) dlgHelperList.getInfoMap().get(aaid)).append(SensorReading.decode("")).toString());
         }
         catch(InstantiationException | IllegalAccessException |IllegalArgumentException | InvocationTargetException |NoSuchMethodException | ClassNotFoundException e)
         {
            OnePassLogger.e("", SignatureChecker.xorDecode(""), 
                            new StringBuilder().append(SensorReading.decode("")).append(e.getMessage()).toString());
            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
            return null;
         }
         catch(Exception e)
         {
            OnePassLogger.e("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(e.getMessage()).toString());
            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
            return null;
         }
         
         // The constructor only stores the context and handler, so init must run here before the
         // instance is used; the AAID bytes come from the platform default charset, which getAAID
         // relies on to rebuild the same string.
         instance.init(context, asmDbHelper, authDbHelper, handler, aaid.getBytes(), activity);
      }
      else
      {
         // An AAID with no entry in the map returns null without touching the shared instance.
         OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
         return null;
      }
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      return instance;
   }

   /**
    * Fills the fields that the reflective constructor cannot receive and resets the passcode
    * counter, so each getInstance call starts a fresh count.
    */
   private void init(Context context, AsmDbHelper asmDbHelper, AuthDbHelper authDbHelper, Handler handler, byte[] aaid, ASMProcessorActivity asmProcessorActivity)
   {
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      
      m_asmDbHelper = asmDbHelper;
      m_authDbHelper = authDbHelper;
      m_wrongPasscodeCnt = 0;
      m_aaid = aaid;
      m_asmProcessorActivity = asmProcessorActivity;
      
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
   }

   /**
    * Only reachable from subclasses; getInstance calls it reflectively and then calls init, so a
    * subclass built by other means has no database helpers or processor activity.
    */
   protected ASMAccessDlgSDKHelper(Context activity, Handler handler)
   {
      OnePassLogger.d("", "", SensorReading.decode(""));
      m_activity = activity;
      m_context = activity;
      m_handler = handler;
      OnePassLogger.d("", "", SignatureChecker.xorDecode(""));
   }

   /**
    * Only the two context fields are cleared; the handler, database helpers and activity stay set,
    * and later calls that read m_context pass null onward.
    */
   public void release()
   {
      OnePassLogger.i("", "", SensorReading.decode(""));
      this.m_context = null;
      this.m_activity = null;
   }

   /**
    * Resolves enrollment in this class for one fixed AAID and leaves every other AAID, or a null
    * bundle, to the subclass.
    */
   public boolean isEnrollment(Bundle data)
   {
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(data).toString());
      if ((Arrays.equals("".getBytes(), this.m_aaid)) && (data != null))
      {
         // A missing or empty key ID means not enrolled, without a database lookup.
         String keyID = data.getString("");
         if ((keyID == null) || (keyID.isEmpty()))
         {
            OnePassLogger.w("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

            return false;
         }
         // The key ID is Base64URL text; the decoded bytes are the lookup key in the authenticator
         // database.
         byte[] input = Base64URLHelper.decode(keyID);

         // Uses the AuthDbHelper singleton for the current context rather than the helper stored
         // by init; any stored key record for this AAID and key ID counts as enrolled.
         if (AuthDbHelper.getInstance(this.m_context).getKeyInfo(this.m_aaid, input) != null)
         {
            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

            return true;
         }
         OnePassLogger.w("", SignatureChecker.xorDecode(""), 
                         new StringBuilder().append(SensorReading.decode("")).append(keyID).append(SignatureChecker.xorDecode("")).toString());

         OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

         return false;
      }
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      return innerIsEnrollment(data);
   }

   /**
    * Rebuilds the string with the default charset, the inverse of the getBytes call in
    * getInstance.
    */
   public String getAAID()
   {
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(this.m_aaid).toString());
      return new String(this.m_aaid);
   }

   /**
    * Holds the AAID-to-class-name map read from the properties; getInfoMap returns null until
    * readPropertiesFromFile has built it.
    */
   public static class DlgHelperListProp
   {
      private static final String default_propFile = "";
      private PropertiesReader propertiesReader;
      private Properties p;
      private HashMap<String, String> infoMap;

      public HashMap<String, String> getInfoMap()
      {
         return this.infoMap;
      }

      // Parses the helper list property into a map of AAID to helper class name
      public void readPropertiesFromFile(Context context)
      {
         OnePassLogger.d("", RandomKeyGenerator.unscramble(""), AuthStringDecoder.decode(""));

         this.propertiesReader = new PropertiesReader(context);
         // The single property read here holds every registration in one string, which is cleaned
         // of a pattern and then split into entries.
         this.p = this.propertiesReader.loadProperties("");
         String infoString = this.p.getProperty(RandomKeyGenerator.unscramble(""));
         infoString = infoString.replaceAll(AuthStringDecoder.decode(""), "");
         String[] helperInfo = infoString.split(RandomKeyGenerator.unscramble(""));
         if (helperInfo.length == 0)
         {
            OnePassLogger.w("", AuthStringDecoder.decode(""), RandomKeyGenerator.unscramble(""));
         }
         else
         {
            // The joined entry list is built and logged only when the value-util switch is on, so
            // the concatenation costs nothing otherwise.
            if(ValueUtil.enabled==true)
            {
               String infolist = "";
               for(int i=0;i<helperInfo.length;i++)
                  infolist += helperInfo[i];
               OnePassLogger.i("", AuthStringDecoder.decode(""),new StringBuilder().append(RandomKeyGenerator.unscramble("")).append(infolist).toString());
            }
            // A new map is built on each read, so entries from an earlier read never survive.
            this.infoMap = new HashMap<String, String>();
            for (int i = 0; i < helperInfo.length; i++)
            {
               String[] info = helperInfo[i].split(AuthStringDecoder.decode(""));
               // Each entry splits into an AAID and a class name; if an AAID appears twice,
               // HashMap.put keeps the later class name.
               this.infoMap.put(info[0], info[1]);
            }
         }
         OnePassLogger.d("", RandomKeyGenerator.unscramble(""), AuthStringDecoder.decode(""));
      }
   }

   /**
    * Returns false only for a successful status that lacks the data the open type needs; a failure
    * status, an unlisted open type or a null bundle pass, so that failures reach the per-handler
    * code that maps them.
    */
   private boolean checkResponse(Bundle dataBundle)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(dataBundle).toString());
      if (dataBundle != null)
      {
         short responseCode = dataBundle.getShort("res");
         switch (this.m_openType) {
         // Setup, register and authenticate results must carry a non-null, non-empty byte array,
         // which later feeds the wrap-key derivation.
         case 0:
         case 1:
         case 2:
            if (responseCode == 0)
            {
               if (!dataBundle.containsKey(""))
               {
                  OnePassLogger.w("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  return false;
               }
               if (dataBundle.getByteArray("") == null)
               {
                  OnePassLogger.w("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  return false;
               }
               if (dataBundle.getByteArray("").length == 0)
               {
                  OnePassLogger.w("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  return false;
               }
            }
            break;
         // Setting results only need the key to be present; its value is not checked.
         case 3:
            if (responseCode == 0)
            {
               if (!dataBundle.containsKey(""))
               {
                  OnePassLogger.w("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

                  return false;
               }
            }
            break;
         }
      }
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      return true;
   }

   private void receiveDataForHelper(Bundle dataBundle, Bundle addInfo)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(dataBundle).toString());

      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(addInfo).toString());

      // An incomplete successful result ends the flow with a generic error before any branch runs.
      if (!checkResponse(dataBundle))
      {
         returnErrorResponse();

         OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

         return;
      }
      // The branch follows the handler's runtime class, so the handler passed to getInstance
      // decides how results are answered; any other handler type gets an error.
      if ((this.m_handler instanceof ASMRegisterHandler))
         receiveDataForASMRegHelper(dataBundle, addInfo);
      else if ((this.m_handler instanceof ASMAuthenticateHandler))
         receiveDataForASMAuthHelper(dataBundle, addInfo);
      else if ((this.m_handler instanceof ASMDeregisterHandler))
         receiveDataForASMDeregHelper(dataBundle, addInfo);
      else
         returnErrorResponse();
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   private void receiveDataForASMRegHelper(Bundle dataBundle, Bundle addInfo)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(dataBundle).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(addInfo).toString());
      short response = dataBundle.getShort("res");
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(response).toString());

      // Non-success results: cancel, failed, time-over and try-count-over post what 3 with a true
      // flag, as does the license error in its own case; 255 reports a generic error; any other
      // code reports its negation.
      if (response != 0)
      {
         switch (response)
         {
         case 1:
         case 2:
         case 253:
         case 254:
            Bundle failedBundle = new Bundle();
            failedBundle.putBoolean("", true);
            sendMessageWithBundle(3, failedBundle);

            OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

            return;
         case 252:
            Bundle msgBundle = new Bundle();
            msgBundle.putBoolean("", true);
            sendMessageWithBundle(3, msgBundle);

            OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

            return;
         case 255:
            returnErrorResponse();

            OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

            return;
         }
         // Codes not listed above are reported negated, for example ASMHELPER_LOCK 251 becomes
         // -251 and ASMHELPER_CUSTOM 20000 becomes -20000, so they stay apart from the positive
         // codes.
         returnErrorResponse((short)(response * -1));

         OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

         return;
      }
      OnePassLogger.i("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      // Setup runs in two rounds: the first successful result reopens the passcode dialog in mode
      // 5 and advances m_reqType, and the second produces the challenge.
      if (m_openType == 0) {
         OnePassLogger.i("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
         // For one fixed AAID the confirming round is skipped and the first result goes straight
         // to challenge creation.
         if (Arrays.equals("".getBytes(), this.m_aaid)) this.m_reqType = 1;
         if (this.m_reqType == 0){
            OnePassLogger.i("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
            this.m_reqType = 1;
            innerAsnycAuthDlg(addInfo, 5);
            OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
            return;
         }
         else if (this.m_reqType == 1){
            OnePassLogger.i("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
            AuthVerify av = new AuthVerify();
            // The challenge is created against the stored credential for this AAID; a null result
            // means the passcode did not unlock it.
            byte[] challenge = av.createChallenge(this.m_context, null, m_aaid);
            if (challenge != null) {
               byte[] wrapKey = dataBundle.getByteArray("");
               OnePassLogger.i("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
               // The raw bytes from the dialog are replaced by the 32-byte derived key before they
               // leave this class.
               wrapKey = getRealWrapKeyForSetup(this.m_aaid, wrapKey);
               OnePassLogger.i("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
               Bundle outBundle = new Bundle();
               outBundle.putBoolean("", false);
               outBundle.putByteArray("", challenge);
               outBundle.putByteArray(SensorReading.decode(""), wrapKey);
               // Setup success posts what 3 carrying a false failure flag, the challenge and the
               // derived key.
               sendMessageWithBundle(3, outBundle);
               OnePassLogger.i("", SignatureChecker.xorDecode(""), SensorReading.decode("")); 
               OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode("")); 
               return;
            }
            else{
               OnePassLogger.w("", SensorReading.decode(""), SignatureChecker.xorDecode("")); 
               OnePassLogger.w("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
               OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
               return;
            }
         }
      }
      else if(m_openType==1){
         OnePassLogger.i("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
         AuthVerify av = new AuthVerify();
         byte[] challenge = av.createChallenge(this.m_context, null, m_aaid);
         if (challenge != null) {
            m_wrongPasscodeCnt = 0;
            byte[] wrapKey = dataBundle.getByteArray("");
            wrapKey = getRealWrapKeyForSetup(this.m_aaid, wrapKey);
            Bundle outBundle = new Bundle();
            outBundle.putBoolean("", false);
            outBundle.putByteArray("", challenge);
            outBundle.putByteArray(SensorReading.decode(""), wrapKey);
            OnePassLogger.i("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
            sendMessageWithBundle(5, outBundle);
            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
            return;
         }
         else{
            OnePassLogger.w("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
            m_wrongPasscodeCnt++;
            if (m_wrongPasscodeCnt !=5) {
               OnePassLogger.w("", SignatureChecker.xorDecode(""), SensorReading.decode("") + m_wrongPasscodeCnt + SignatureChecker.xorDecode(""));
               innerAsnycAuthDlg(addInfo, 5);
               OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
               return;
            }
            else{
               OnePassLogger.e("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
               returnErrorResponse();
               OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
               return;
            }
         }
      }
      else if (m_openType == 4){
         sendMessageWithBundle(2, null);
      }
      
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
   }

   private void receiveDataForASMAuthHelper(Bundle dataBundle, Bundle addInfo)
   {
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(dataBundle).toString());
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(addInfo).toString());
      short res = dataBundle.getShort("res");
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(res).toString());
      // Failed and try-count-over results post what 4 with a true flag plus a string copied from
      // the result; cancel, license error and time-over post what 4 with only the flag; 255 is a
      // generic error and other codes are reported negated.
      if (res != 0)
      {
         switch (res)
         {
         case 2:
         case 254:
            Bundle failedBundle = new Bundle();
            failedBundle.putBoolean("", true);
            failedBundle.putString("", dataBundle.getString(""));
            sendMessageWithBundle(4, failedBundle);

            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

            return;
         case 1:
         case 252:
         case 253:
            Bundle msgBundle = new Bundle();
            msgBundle.putBoolean("", true);
            sendMessageWithBundle(4, msgBundle);

            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

            return;
         case 255:
            returnErrorResponse();

            OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

            return;
         }
         returnErrorResponse((short)(res * -1));

         OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

         return;
      }
      OnePassLogger.i("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

      AuthVerify av = new AuthVerify();
      // Authentication success is decided the same way as registration, by whether a challenge can
      // be created for the stored credential.
      byte[] signedChallenge = av.createChallenge(this.m_context, null, m_aaid);
      if (signedChallenge != null)
      {
         this.m_wrongPasscodeCnt = 0;
         byte[] wrapKey = dataBundle.getByteArray("");
         // Two keys are derived from the same dialog bytes, one from the fixed app secret and one
         // from the device ID, and both are sent.
         byte[] realWrapKey = getRealWrapKeyForSetup(this.m_aaid, wrapKey);
         byte[] optionalWrapKey = getRealWrapKeyForSetup2(this.m_aaid, wrapKey);
         Bundle outBundle = new Bundle();
         outBundle.putBoolean("", false);
         outBundle.putByteArray("", signedChallenge);
         outBundle.putByteArray(SignatureChecker.xorDecode(""), realWrapKey); 
         outBundle.putByteArray(SensorReading.decode(""), optionalWrapKey); 
         OnePassLogger.i("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
         OnePassLogger.i("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
         sendMessageWithBundle(4, outBundle);

         OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

         return;
      }
      OnePassLogger.i("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      // Counts from the value left by earlier failures: with a count of 4 this failure makes 5 and
      // ends with an error, while lower counts reopen the dialog in mode 5.
      this.m_wrongPasscodeCnt += 1;
      if (this.m_wrongPasscodeCnt == 5)
      {
         OnePassLogger.e("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
         returnErrorResponse();

         OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

         return;
      }
      OnePassLogger.w("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

      innerAsnycAuthDlg(addInfo, 5);

      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
   }

   private void receiveDataForASMDeregHelper(Bundle dataBundle, Bundle addInfo)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(dataBundle).toString());

      short response = dataBundle.getShort("res");
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(response).toString());
      // Cancel, failed and try-count-over post what 2 with a true flag, as does the license error
      // in its own case; 255 is a generic error and other codes are reported negated.
      if (response != 0)
      {
         switch (response)
         {
         case 1:
         case 2:
         case 254:
            Bundle failedBundle = new Bundle();
            failedBundle.putBoolean("", true);
            sendMessageWithBundle(2, failedBundle);

            OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

            return;
         case 252:
            Bundle msgBundle = new Bundle();
            msgBundle.putBoolean("", true);
            sendMessageWithBundle(2, msgBundle);

            OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

            return;
         case 255:
            returnErrorResponse();

            OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

            return;
         }
         returnErrorResponse((short)(response * -1));

         OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

         return;
      }
      OnePassLogger.i("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

      // Success posts what 2 with an empty bundle, which has no failure flag, unlike the failure
      // cases.
      Bundle successBundle = new Bundle();
      sendMessageWithBundle(2, successBundle);

      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

   }

   /**
    * Derives a 32-byte key by joining the app secret from ASMUtility.GetRealWrapKey with the given
    * bytes and running one PBKDF2 iteration with a fixed salt, for example 16 + 32 input bytes
    * giving a 48-byte password and a 32-byte key.
    */
   private byte[] getRealWrapKeyForSetup(byte[] aaid, byte[] wrapKey)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

      KeyDerivingCipher pbkdf2 = new KeyDerivingCipher();
      try
      {
         byte[] obfuscated = ASMUtility.GetRealWrapKey(m_context);
         // The secret comes first and the given bytes second; swapping them would change every
         // derived key and break comparison with stored keys.
         byte[] hkdfIn = new byte[obfuscated.length + wrapKey.length];
         System.arraycopy(obfuscated, 0, hkdfIn, 0, obfuscated.length);

         System.arraycopy(wrapKey, 0, hkdfIn, obfuscated.length, wrapKey.length);
         byte[] key = pbkdf2.pbkdf2(hkdfIn, "".getBytes(), 1, 32);

         OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

         return key;
      } catch (CryptoException e) {
         OnePassLogger.e("", SensorReading.decode(""), 
                         new StringBuilder().append(SignatureChecker.xorDecode("")).append(e.getMessage()).toString());

         returnErrorResponse();

         OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      }
      return null;
   }

   /**
    * Same derivation as getRealWrapKeyForSetup except that the device ID replaces the app secret
    * as the prefix, so the result depends on the device.
    */
   private byte[] getRealWrapKeyForSetup2(byte[] aaid, byte[] wrapKey)
   {
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

      KeyDerivingCipher pbkdf2 = new KeyDerivingCipher();
      try
      {
         byte[] deviceId = ASMUtility.getDeviceID(this.m_context);
         byte[] kekData = new byte[deviceId.length + wrapKey.length];

         System.arraycopy(deviceId, 0, kekData, 0, deviceId.length);

         System.arraycopy(wrapKey, 0, kekData, deviceId.length, wrapKey.length);
         byte[] key = pbkdf2.pbkdf2(kekData, "".getBytes(), 1, 32);
   
         OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
   
         return key;
      } catch (CryptoException e) {
         OnePassLogger.e("", SignatureChecker.xorDecode(""), 
                         new StringBuilder().append(SensorReading.decode("")).append(e.getMessage()).toString());
   
         returnErrorResponse();
   
         OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      }
      return null;
   }

   public void openSetupDlg(Bundle reqMsg, Bundle addInfo)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(reqMsg).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(addInfo).toString());
      this.m_openType = 0;
      // An empty request opens the dialog and resets the setup stage; a non-empty request is
      // treated as that dialog's result.
      if (reqMsg.size() == 0)
      {
         this.m_reqType = 0;
         innerAsyncSetupDlg(addInfo);
      }
      else
      {
         receiveDataForHelper(reqMsg, addInfo);
      }
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   /**
    * Register and authenticate share the subclass passcode dialog and differ only in the open
    * type, which decides how the result is handled.
    */
   public void openRegDlg(Bundle reqMsg, int PINmode, Bundle addInfo)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(reqMsg).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(PINmode).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(addInfo).toString());
      this.m_openType = 1;
      if (reqMsg.size() == 0)
      {
         innerAsnycAuthDlg(addInfo, PINmode);
      }
      else
      {
         receiveDataForHelper(reqMsg, addInfo);
      }
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   public void openAuthDlg(Bundle reqMsg, int PINmode, Bundle addInfo)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(reqMsg).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(PINmode).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(addInfo).toString());
      this.m_openType = 2;
      if (reqMsg.size() == 0)
      {
         innerAsnycAuthDlg(addInfo, PINmode);
      }
      else
      {
         receiveDataForHelper(reqMsg, addInfo);
      }
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   public void openSettingDlg(Bundle reqMsg, Bundle addInfo)
   {
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(reqMsg).toString());
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(addInfo).toString());
      this.m_openType = 3;
      if (reqMsg.size() == 0)
      {
         // The setting dialog is opened with a null bundle, so addInfo is used only when a result
         // is processed.
         innerAsyncSettingDlg(null);
      }
      else
      {
         receiveDataForHelper(reqMsg, addInfo);
      }
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
   }

   public void resetEnrollment(Bundle reqMsg, Bundle addInfo)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(reqMsg).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(addInfo).toString());
      // A non-empty request is processed as a result; with a registration handler it posts what 2,
      // and other handlers follow their own branch.
      this.m_openType = 4;
      if (reqMsg.size() == 0)
      {
         innerAsyncResetEnrollment(addInfo);
      }
      else
      {
         receiveDataForHelper(reqMsg, addInfo);
      }
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   /**
    * Posts rather than calls, so the handler processes the result later on its own looper thread;
    * the bundle may be null.
    */
   private void sendMessageWithBundle(int type, Bundle bundle)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(type).toString());
      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(bundle).toString());
      // obtainMessage reuses a pooled Message already targeted at this handler.
      Message msg = this.m_handler.obtainMessage();
      msg.what = type;
      msg.setData(bundle);
      this.m_handler.sendMessage(msg);

      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   /**
    * Changes the credential's protecting key from one derived from the old passcode hash to one
    * derived from the new hash, trying the app-secret scheme first and the device-ID scheme
    * second.
    */
   public int changeBioInfo(byte[] oldpinhash, byte[] newpinhash, String rpId, String trid, Context context)
   {
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(rpId).toString());
      OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                      new StringBuilder().append(SensorReading.decode("")).append(trid).toString());
      AuthChange authChange = new AuthChange();
      byte[] oldkeyencgen = getRealWrapKeyForSetup(rpId.getBytes(), oldpinhash);
      byte[] oldkeyencrec = getRealWrapKeyForSetup2(rpId.getBytes(), oldpinhash);
      // The new key always uses the app-secret scheme, so after a successful change the first
      // attempt matches on later calls.
      byte[] newkeyencgen = getRealWrapKeyForSetup(rpId.getBytes(), newpinhash);
      int ret = authChange.changeByKey(context, oldkeyencgen, newkeyencgen, rpId, trid);
      // A nonzero result from the first attempt means the old key did not match under the
      // app-secret scheme, so the device-ID key is tried and its result returned.
      if(ret != 0){
        OnePassLogger.i("", SignatureChecker.xorDecode(""), 
                        new StringBuilder().append(SensorReading.decode("")).append(ret).toString());
        ret = authChange.changeByKey(context, oldkeyencrec, newkeyencgen, rpId, trid);
      }
      OnePassLogger.d("", SignatureChecker.xorDecode(""), SensorReading.decode(""));

      return ret;
   }

   /**
    * Subclasses show their passcode dialog; this class also calls it with mode 5 to reprompt after
    * a wrong passcode or during setup's second round.
    */
   public abstract void innerAsnycAuthDlg(Bundle paramBundle, int paramInt);

   public abstract void innerAsyncSettingDlg(Bundle paramBundle);

   public abstract void innerAsyncSetupDlg(Bundle paramBundle);

   public abstract void innerAsyncResetEnrollment(Bundle paramBundle);

   public abstract boolean innerIsEnrollment(Bundle paramBundle);

   /**
    * Static form for callers without an instance; it reports a generic error to the given
    * activity.
    */
   public static void returnErrorResponseFromHelper(ASMProcessorActivity activity)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      activity.returnErrorResponseFromHelper();

      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   /**
    * Reports a generic error to the activity set by init; before init it has no activity to call.
    */
   public void returnErrorResponse()
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
      this.m_asmProcessorActivity.returnErrorResponseFromHelper();

      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }

   /**
    * Reports a specific code to the activity; this class passes negated dialog codes here.
    */
   public void returnErrorResponse(short errorCode)
   {
      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));

      OnePassLogger.i("", SensorReading.decode(""), 
                      new StringBuilder().append(SignatureChecker.xorDecode("")).append(errorCode).toString());
      this.m_asmProcessorActivity.returnErrorResponseFromHelper(errorCode);

      OnePassLogger.d("", SensorReading.decode(""), SignatureChecker.xorDecode(""));
   }
}
