/*
 * Holds one keyset entry: the lookup SID, three stored byte arrays kept by reference, and a
 * creation time that KSW_EncDecDB compares to evict the oldest entry.
 */
package com.galmetec.keiscustom.dalleria.kswireless2.encdec;

public class KSW_EncDecData {
	
	public KSW_EncDecData(String sid, byte[] iv, byte[] key, byte[] macKey) {
		setSid(sid);
		setIv(iv);
		setKey(key);
		setMacKey(macKey);
	}

	private String sid = "";
	
	private byte[] iv = null;
	
	private byte[] key = null;
	
	private byte[] macKey = null;
	
	/**
	 * Fixed at construction; no setter changes it, so replacing the arrays keeps the entry's
	 * original age.
	 */
	private long time = System.currentTimeMillis();

	public byte[] getIv() {
		return iv;
	}
	
	public byte[] getKey() {
		return key;
	}

	public byte[] getMacKey() {
		return macKey;
	}

	public String getSid() {
		return sid;
	}

	public long getTime() {
		return time;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public void setMacKey(byte[] key) {
		this.macKey = key;
	}
	
	public void setSid(String sid) {
		this.sid = sid;
	}
}
