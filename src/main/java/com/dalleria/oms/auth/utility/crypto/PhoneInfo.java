/*
 * Reads the line number and network operator from Android's TelephonyManager and keeps them in
 * static fields shared by every caller. operatorCode is set to 83, 76 or 75 depending on which
 * decoded names the operator name contains. collectPhoneInfo reads both values from the device,
 * while storePhoneInfo takes the number from its argument and rereads only the operator. One of
 * them must run first, or getPhoneNumber returns null and getOperatorCode returns 0.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.priretec.fido.model.SensorReading;

public class PhoneInfo
{
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_ALTERNATE = 1;
  private static String phoneNumber;
  private static PhoneInfo singleton = null;

  /**
   * Overwritten by each collect or store call, so the most recent call decides the value.
   */
  public static byte operatorCode = 0;

  /**
   * Creates the instance on the first call and returns the same one afterwards; none of the static
   * methods use it.
   */
  public static PhoneInfo getInstance() {
    if (singleton == null) {
      singleton = new PhoneInfo();
    }
    return singleton;
  }

  public static void collectPhoneInfo(Context context)
  {
    TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(StringDecoder.decodeString(""));

    phoneNumber = mTelephonyManager.getLine1Number();
    // A null number, or one equal to either decoded value, becomes empty, so getPhoneNumber does
    // not return null after this runs.
    if (phoneNumber == null)
      phoneNumber = "";
    else if (phoneNumber.equals(SensorReading.decode("")))
      phoneNumber = "";
    else if (phoneNumber.equals(StringDecoder.decodeString("")))
      phoneNumber = "";
    if (phoneNumber.startsWith(SensorReading.decode(""))) {
      phoneNumber = phoneNumber.replace(StringDecoder.decodeString(""), "");
    }
    String operator = mTelephonyManager.getNetworkOperatorName();
    // The tests run in order and the first match wins: a match on the first name gives 83, the
    // combined test gives 76, and anything else gives 75.
    if (operator.indexOf(SensorReading.decode("")) != -1)
      operatorCode = 83;
    else if ((operator.indexOf(StringDecoder.decodeString("")) == -1)
      && ((operator.indexOf(SensorReading.decode("")) != -1)
      || (operator.indexOf(StringDecoder.decodeString("")) == -1))) {
      if (operator.indexOf(SensorReading.decode("")) != -1)
        operatorCode = 76;
      else
        operatorCode = 76;
    }
    else
      operatorCode = 75;

    DebugLog.logInfo(
      StringDecoder.decodeString("") + operatorCode + SensorReading.decode("") + phoneNumber + StringDecoder.decodeString("") + 
      mTelephonyManager.getNetworkOperator() + SensorReading.decode("") + 
      mTelephonyManager.getNetworkOperatorName() + StringDecoder.decodeString(""));
  }

  public static void storePhoneInfo(String field, Context context)
  {
    TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(SensorReading.decode(""));

    String operator = mTelephonyManager.getNetworkOperatorName();
    if (operator.indexOf(StringDecoder.decodeString("")) != -1)
      operatorCode = 83;
    else if ((operator.indexOf(SensorReading.decode("")) == -1)
      && ((operator.indexOf(StringDecoder.decodeString("")) != -1)
      || (operator.indexOf(SensorReading.decode("")) == -1))) {
      if (operator.indexOf(StringDecoder.decodeString("")) != -1)
        operatorCode = 76;
      else
        operatorCode = 76;
    }
    else
      operatorCode = 75;
    // The number is stored as given, without the empty-string cleanup that collectPhoneInfo
    // applies.
    phoneNumber = field;

    DebugLog.logInfo(
      SensorReading.decode("") + operatorCode + StringDecoder.decodeString("") + phoneNumber + SensorReading.decode(""));
  }

  public static int getDefaultMode()
  {
    return 0;
  }

  public static String getPhoneNumber()
  {
    return phoneNumber;
  }

  public static byte getOperatorCode()
  {
    return operatorCode;
  }

  public static byte getFixedCode()
  {
    return 75;
  }
}
