/*
 * Holds process-wide settings in public static fields that any code can reassign at runtime. Also
 * provides a memory-status routine that runs only while debug is true. The routine reads JVM heap
 * figures and native heap figures from the Android Debug API.
 */
package com.quarira.transkey;

import android.content.Context;
import android.os.Debug;

import com.quarira.transkey.util.TranskeyStrings;

/**
 * 전역 정보를 관리하기 위한 클래스.<br>
 */
public class Global {
	/** 
	 * version값 관리.<br>
	 * Major.Minor.Patch 구성.<br>
	 */
	final public static String majorVersion= "";
    final public static String minorVersion= "";
    final public static String patchVersion= "";
	
	/**
	 * Debug 출력 설정 변수.<br>
	 */
	public static boolean debug = false;
	
	/**
	 * CMVP(CMVP인증) 사용 가능한 모듈 설정.<br>
	 */
	public static int CMVP_MODULE_SUPPORT_MODE = 0;
	
	/**
	 * HMAC 알고리즘 설정.<br>
	 */
	public static int HMAC_ALGORITHM = 0;

	/**
	 * 사용 모듈 설정.<br>
	 */
	public static int useModule = 0;

	/**
	 * Debug 용<br> 
	 */
	public static void memoryStatusPrint(Context context) {  
		// With debug off, the whole body is skipped; the context parameter is not read either way.
		if(debug)
		{
			TranskeyStrings.decode("");
	        new StringBuilder().insert(0, PopupWindows.decode("")).append(Runtime.getRuntime().freeMemory());
	        TranskeyStrings.decode("");
	        new StringBuilder().insert(0, PopupWindows.decode("")).append(Runtime.getRuntime().maxMemory());
	        TranskeyStrings.decode("");
	        new StringBuilder().insert(0, PopupWindows.decode("")).append(Runtime.getRuntime().totalMemory());
	        TranskeyStrings.decode("");
	        new StringBuilder().insert(0, PopupWindows.decode("")).append(Debug.getNativeHeapFreeSize());
	        TranskeyStrings.decode("");
	        // Dividing by 1048576 (1024 × 1024) converts bytes to MiB with truncation, so
	        // 3,145,728 bytes gives 3 and 1,500,000 bytes gives 1.
	        new StringBuilder().insert(0, PopupWindows.decode("")).append(Debug.getNativeHeapAllocatedSize() / 1048576L);
	        TranskeyStrings.decode("");
	        new StringBuilder().insert(0, PopupWindows.decode("")).append(Debug.getNativeHeapSize() / 1048576L);
	        Debug.getNativeHeapAllocatedSize(); 
	        
	        // totalMemory is the heap currently reserved by the JVM, not the maximum it may grow
	        // to.
	        long VmSize = Runtime.getRuntime().totalMemory(); 
	        // Used heap equals reserved minus free, so 16 MiB total with 4 MiB free gives 12 MiB,
	        // still in bytes.
	        long PSSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); 
	        
	        PopupWindows.decode("");
	        new StringBuilder().insert(0, TranskeyStrings.decode("")).append(PSSize).append(PopupWindows.decode("")).append(VmSize); 
	        TranskeyStrings.decode("");
	        PopupWindows.decode("");

		}		
	}  
}
