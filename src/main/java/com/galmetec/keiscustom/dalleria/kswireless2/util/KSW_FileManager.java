package com.galmetec.keiscustom.dalleria.kswireless2.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 파일 매니저 입니다.
 * 
 *
 */
public class KSW_FileManager {
	
	/** Context */
	Context context;
	
	/**
	 * 파일매니저 생성자 입니다.
	 * 
	 * @param context 컨텍스트
	 */
	public KSW_FileManager(Context context){
		this.context = context;
	}
	
	/**
	 * 파일을 읽는 함수 입니다.
	 * 
	 * @param fileName 파일 명칭
	 * @return 읽은 내용
	 */
	public String readFile(String fileName){
		
		FileInputStream fis;
		
		
		try {
			fis = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			
			return null;
			
		}
		if (fis == null)
			return  null;
		else{
			
			
			byte[] read = null;
			try {
				read = new byte[fis.available()];
				fis.read(read);
			} catch (IOException e) {
				
				return  null;
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
			
			return new String(read);
		}
		
		
	}
	
	/**
	 * 파일을 쓰는 함수 입니다.
	 * 
	 * @param fileName 파일명
	 * @param writeMsg 쓸 내용
	 * @return 성공 여부
	 */
	public boolean writeFile(String fileName, String writeMsg) {
		FileOutputStream fos;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(writeMsg.getBytes());
			fos.flush();
			fos.close();
		} catch (IOException e) {

			return false;
		} 
		return true;
	}

}
