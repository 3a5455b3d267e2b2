package com.dalleria.oms.asm.context;

import android.os.Bundle;

import com.dalleria.oms.asm.utility.JsonConfig;

public class LockStatusContext {
	public static final String PROTOCOL_LIMITTARGET = "limitTarget";
	public static final String PROTOCOL_LOCALFAILTYPE = "localFailType";
	public static final String PROTOCOL_LOCALFAILALLOWCNT = "localFailAllowCnt";
	public static final String PROTOCOL_LOCALFAILCNT = "localFailCnt";
	public static final String PROTOCOL_LOCKSTATUS = "lockStatus";
	public static final String PROTOCOL_LOCKDT = "lockDt";
	public static final String PROTOCOL_LOCALFAILLOCKTIME = "localFailLockTime";
	
	/** Limit Target */
	private int limitTarget;
	/** Local Fail Type */
	private int localFailType = -1;
	/** Local Fail Allow Count */
	private int localFailAllowCnt = -1;
	/** Local Fail Count */
	private int localFailCnt = -1;
	/** Lock Status */
	private int lockStatus = -1;
	/** Lock Time */
	private String lockDt = "0";
	/** Fail LockTime */
	private String localFailLockTime = "0";

	/**
	 * 생성자
	 */

	public LockStatusContext() {
	}

	/**
	 * JSON 문자열을 Context로 변환
	 */

	public static LockStatusContext fromJSON(String jsonString) {
		return JsonConfig.GSON.fromJson(jsonString, LockStatusContext.class);
	}

	/**
	 * Limit Target 얻기
	 */
	
	public int getLimitTarget() {
		return limitTarget;
	}

	/**
	 * Local Fail Allow Count 얻기
	 */
	
	public int getLocalFailAllowCnt() {
		return localFailAllowCnt;
	}

	/**
	 * Local Fail Count 얻기
	 */
	
	public int getLocalFailCnt() {
		return localFailCnt;
	}

	/**
	 * Local Fail Lock Time 얻기
	 */
	
	public String getLocalFailLockTime() {
		return localFailLockTime;
	}

	/**
	 * Local Fail Type 얻기
	 */
	
	public int getLocalFailType() {
		return localFailType;
	}

	/**
	 * Lock Time 얻기
	 */
	
	public String getLockDt() {
		return lockDt;
	}

	/**
	 * Lock Status 얻기
	 */
	
	public int getLockStatus() {
		return lockStatus;
	}

	/**
	 * Limit Target 설정
	 */
	
	public void setLimitTarget(int limitTarget) {
		this.limitTarget = limitTarget;
	}

	/**
	 * Local Fail Allow Count 설정
	 */
	
	public void setLocalFailAllowCnt(int localFailAllowCnt) {
		this.localFailAllowCnt = localFailAllowCnt;
	}

	/**
	 * Local Fail Count 설정
	 */
	
	public void setLocalFailCnt(int localFailCnt) {
		this.localFailCnt = localFailCnt;
	}

	/**
	 * Local Fail Lock Time 설정
	 */
	
	public void setLocalFailLockTime(String localFailLockTime) {
		this.localFailLockTime = localFailLockTime;
	}

	/**
	 * Local Fail Type 설정
	 */

	public void setLocalFailType(int localFailType) {
		this.localFailType = localFailType;
	}
	
	/**
	 * LockTime 설정
	 */
	
	public void setLockDt(String lockDt) {
		this.lockDt = lockDt;
	}

	/**
	 * Lock Status 설정
	 */
	
	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	/**
	 * Bundle 객체로 변환
	 */
	
	public Bundle toBundle(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString(PROTOCOL_LIMITTARGET, String.valueOf(limitTarget));
		bundle.putString(PROTOCOL_LOCALFAILTYPE, String.valueOf(localFailType));
		bundle.putString(PROTOCOL_LOCALFAILALLOWCNT, String.valueOf(localFailAllowCnt));
		bundle.putString(PROTOCOL_LOCALFAILCNT, String.valueOf(localFailCnt));
		bundle.putString(PROTOCOL_LOCKSTATUS, String.valueOf(lockStatus));
		bundle.putString(PROTOCOL_LOCKDT, lockDt);
		bundle.putString(PROTOCOL_LOCALFAILLOCKTIME, localFailLockTime);

		return bundle;
	}

    /**
     * Json String 객체로 변환
     */
	
    public String toJSON() {
        return JsonConfig.GSON.toJson(this);
    }

	/**
	 * 문자열 복호화: 끝에서부터 문자마다 0xc, 0x1f 를 번갈아 XOR 한다.
	 */

	public static String decode(String encoded) {
		int length = encoded.length();
		char[] chars = new char[length];
		int i = length - 1;
		while (i >= 0) {
			char current = encoded.charAt(i);
			int next = i - 1;
			chars[i] = (char) (current ^ 0xc);
			if (next < 0) {
				break;
			}
			i = next - 1;
			chars[next] = (char) (encoded.charAt(next) ^ 0x1f);
		}
		return new String(chars);
	}
}
