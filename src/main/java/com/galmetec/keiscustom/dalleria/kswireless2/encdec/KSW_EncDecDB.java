package com.galmetec.keiscustom.dalleria.kswireless2.encdec;

import java.util.Vector;

/**
 * A process-wide, in-memory keyset store keyed by sid, holding at most 20 entries. Nothing in it
 * outlives the process.
 */
public class KSW_EncDecDB{

	/**
	 * 핵심보안 모바일 암호화 데이터베이스입니다.
	 */
	private static Vector<KSW_EncDecData> DB = new Vector<KSW_EncDecData>();
	
	/**
	 * 싱글톤을 위한 static객체입니다.
	 */
	private static KSW_EncDecDB mInstance = new KSW_EncDecDB();
	
	/**
	 * 가장 작은 시간값을 가지는 데이터를 삭제합니다.
	 */
	private void deleteOldestValue() {
		// Requires a non-empty DB. With equal times, the entry with the lowest index is removed.
		// The time is when the KSW_EncDecData was constructed, not when it was inserted.
		long smallestTime = DB.get(0).getTime();
		int delIndex = 0;
		for(int i=1;i<DB.size();i++) {
			if(DB.get(i).getTime() < smallestTime) {
				smallestTime = DB.get(i).getTime();
				delIndex = i;
			}
		}	
		
		DB.remove(delIndex);
	}
	
	/**
	 * 싱글톤을 위해 생성자를 private으로 선언합니다.
	 */
	private KSW_EncDecDB() {	
		
	}
	
	/**
	 * static객체를 반환합니다.
	 * @return static객체
	 */
	public static KSW_EncDecDB getInstance() {
		if(mInstance == null)
			mInstance = new KSW_EncDecDB();
		
		if(DB == null)
			DB = new Vector<KSW_EncDecData>();
		return mInstance;        
	}
	
	/**
	 * 모든 데이터를 삭제합니다.
	 */
	public void deleteAllValue() {
		DB.clear();
	}
	
	/**
	 * 키값에 해당하는 데이터를 삭제합니다.
	 * @param sid 키값
	 */
	public void deleteValue(String sid) {
		for(int i=0;i<DB.size();i++) {
			if(DB.get(i).getSid().equals(sid)) {
				DB.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * key에 해당되는 iv, key, mackey가 구조체에 복사된 값을 반환합니다.
	 * 
	 * @param sid 키값
	 * @return iv, key, mackey가 복사된 구조체
	 */
	public byte[] getValue(String sid) {
		byte[] iv;
		byte[] key;
		byte[] mac_key;
		byte[] globalByte;
		
		KSW_EncDecData output = null;
		
		for(int i=0; i<DB.size(); i++)
		{
			// Duplicate sids can exist because insertValue does not check for them, and the first
			// match wins.
			if(DB.get(i).getSid().equals(sid))
			{
				output = DB.get(i);
				break;
			}
		}
		
		if(output==null) return null;
		
		iv = output.getIv();
		key = output.getKey();
		mac_key = output.getMacKey();
		
		// The result is a fixed 96 bytes, three 32-byte fields that callers slice at 0, 32 and 64.
		// The stored arrays must total at most 96 bytes, and shorter ones leave zero bytes at the
		// end.
		globalByte = new byte[96];
		
		System.arraycopy(iv, 0, globalByte, 0, iv.length);
		System.arraycopy(key, 0, globalByte, iv.length, key.length);
		System.arraycopy(mac_key, 0, globalByte, iv.length+key.length, mac_key.length);
		
		return globalByte;
	}
	
	/**
	 * 구조체의 형태로 값을 넣어줍니다.
	 * @param obj 저장할 데이터
	 */
	public void insertValue(KSW_EncDecData obj) {
		//데이터베이스 크기가 20 이상이면 가장 작은 시간값을 가지는 데이터를 삭제
		if(DB.size() > 19) 
		{
			// Evicting before adding keeps the size at 20 or fewer.
			deleteOldestValue();
		}
		
		DB.add(obj);
	}
	
	/**
	 * key, iv, key, mackey의 형태로 값을 넣어줍니다.
	 * 
	 * @param sid 키값
	 * @param iv iv 값
	 * @param key key 값
	 * @param mac_key macKey 값
	 */
	public void insertValue(String sid, byte[] iv, byte[] key, byte[] mac_key) {
		
		// 데이터베이스 크기가 20 이상이면 제일 작은 시간값을 가지는 데이터를 삭제
		if(DB.size() > 19) {
			deleteOldestValue();
		}
		
		KSW_EncDecData obj = new KSW_EncDecData(sid,iv,key,mac_key);
		DB.add(obj);
	}
}
