/*
 * Keeps at most one wake lock for the whole process in a static field, so acquire and release
 * calls from anywhere share the same lock. acquireWakeLock creates and acquires a lock only when
 * none is stored. A second call while a lock is stored returns without touching it, even if that
 * lock's timeout has already run out. releaseWakeLock releases the lock if it is still held and
 * clears the field, which lets the next acquire create a new one. Callers therefore pair each
 * acquire with a release, and any timeout passed to later acquire calls is ignored until that
 * release.
 */
package com.dalleria.touchen.onepass.sdk.common;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import android.content.Context;
import android.os.PowerManager;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.Deregister;

/**
 *	한번에 하나의 wakelock만 허용
 */
public class WakeLockManager {
	private static final String logTag = "RaonWakeLock";
	private static PowerManager.WakeLock	wakeLock;
	private static boolean	acquired;
	
	/**
	 * 지정 시간만큼만 wake lock 획득
	 * 
	 * @param context Application context
	 * @param timeout milliseconds, 0 - unlimited
	 */
	public static void acquireWakeLock(Context context, long timeout) {
		OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
		OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
		OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor("") + wakeLock);
		
		if (wakeLock != null) {
			OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
			return;
		}
		PowerManager manager = (PowerManager)context.getSystemService(MetadataTOCJwt.decode(""));
		// The flags keep the screen fully on, turn it on when the lock is acquired, and keep it on
		// briefly after release; the tag is the class name of the given context.
		wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
				  					   PowerManager.ACQUIRE_CAUSES_WAKEUP |
				  					   PowerManager.ON_AFTER_RELEASE, context.getClass().getName());
		
		// Any timeout of zero or less acquires with no time limit, so for example -1 behaves the
		// same as 0.
		if( timeout > 0 ) {
			wakeLock.acquire(timeout);
		} else {
			wakeLock.acquire();
		}
		OnePassLogger.d(logTag, Deregister.decodeXor(""), MetadataTOCJwt.decode(""));
	}
	
	/**
	 * 무제한 wake lock 획득
	 * 
	 * @param context Application context
	 */
	public static void acquireWakeLock(Context context) {
		OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
		// Delegates with timeout 0, which the other overload treats as no time limit.
		acquireWakeLock(context, 0);
		OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
	}
	
	public static void releaseWakeLock() {
		OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
		OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
		OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor("") + wakeLock);
		
		if (wakeLock != null) {
			// 시간 제한으로 이미 해제된 lock은 release 하지 않는다
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			// Clearing the field is needed even when the lock has already timed out; without it
			// every later acquire would return early.
			wakeLock = null;
		}
		
		OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Deregister.decodeXor(""));
	}
}
