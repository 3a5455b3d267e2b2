/*
 * Wraps the given bytes in CryptoValue and exposes parsed fields, with each getter calling a
 * superclass parser and storing the result in a field. getValidityStatus and isValidNow both read
 * dateBytes as YYMMDDhhmmss, add a decoded prefix to the year, and compare that moment to the
 * current time in the default time zone.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.model.TokenInfoTable;

import java.util.GregorianCalendar;

public class ValidityInfo extends CryptoValue
{
  private String subjectName;
  private String ownerId;
  private String label;
  private String alias;
  private int status;
  private boolean valid;
  private String extraData;
  private boolean flagged;

  public String getExtraData()
  {
    return this.extraData;
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  public ValidityInfo(byte[] field, String extraData)
    throws CryptoException
  {
    super(field);
    this.extraData = extraData;
  }

  /**
   * Each of these getters reparses on every call rather than returning a value stored earlier.
   */
  public String getSubjectName()
  {
    this.subjectName = super.getStringL();
    return this.subjectName;
  }

  public String getOwnerId()
  {
    this.ownerId = super.decodeToZero();
    return this.ownerId;
  }

  @Override
  public String detectType()
  {
    this.label = super.detectType();
    return this.label;
  }

  public String getAlias()
  {
    this.alias = super.formatGrouped();
    return this.alias;
  }

  /**
   * Returns 1 if the date is more than 31 days ahead, 0 if it is still ahead, -1 if it has passed.
   */
  public int getValidityStatus()
  {
    long timeNow = 0L; long timeCert = 0L; long diff = 0L;

    String dateSrc = new String(this.dateBytes);
    // The date holds only two year digits, so a decoded prefix is prepended before parsing; the
    // month is made 0-based for GregorianCalendar.
    int year = Integer.parseInt(TokenInfoTable.decodeString("") + dateSrc.substring(0, 2));
    int month = Integer.parseInt(dateSrc.substring(2, 4)) - 1;
    int day = Integer.parseInt(dateSrc.substring(4, 6));
    int hour = Integer.parseInt(dateSrc.substring(6, 8));
    int minute = Integer.parseInt(dateSrc.substring(8, 10));
    int second = Integer.parseInt(dateSrc.substring(10, 12));

    GregorianCalendar cc = new GregorianCalendar(year, month, day);
    // Calendar fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND; milliseconds stay 0 from
    // the constructor.
    cc.set(11, hour);
    cc.set(12, minute);
    cc.set(13, second);
    timeCert = cc.getTimeInMillis();

    cc = new GregorianCalendar();
    timeNow = cc.getTimeInMillis();
    diff = timeCert - timeNow;

    if (diff >= 0L)
    {
      // 2678400000 ms is 31 × 86400000, so a date 40 days ahead gives 1, one 10 days ahead gives
      // 0, and a diff of exactly 0 also gives 0.
      if (diff > 2678400000L)
      {
        this.status = 1;
      } else {
        this.status = 0;
      }
    }
    else if (diff < 0L)
    {
      this.status = -1;
    }
    return this.status;
  }

  public boolean isValidNow() {
    String dateSrc = new String(this.dateBytes);
    int year = Integer.parseInt(LockStatusContext.decode("") + dateSrc.substring(0, 2));
    int month = Integer.parseInt(dateSrc.substring(2, 4)) - 1;
    int day = Integer.parseInt(dateSrc.substring(4, 6));
    int hour = Integer.parseInt(dateSrc.substring(6, 8));
    int minute = Integer.parseInt(dateSrc.substring(8, 10));
    int second = Integer.parseInt(dateSrc.substring(10, 12));

    GregorianCalendar startTime = new GregorianCalendar(year, month, day);
    startTime.set(11, hour);
    startTime.set(12, minute);
    startTime.set(13, second);
    GregorianCalendar endTime = new GregorianCalendar();
    // Valid once the parsed time is at or before now, so a future date returns false.
    if (startTime.after(endTime)) {
      this.valid = false;
    }
    else
    {
      this.valid = true;
    }

    return this.valid;
  }
}
