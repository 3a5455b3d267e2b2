package com.galmetec.keiscustom.dalleria.kswireless2.util;

import android.os.Handler;

/**
 * 핸들러 클래스 입니다.
 * 
 *
 */
public class KSW_Handler extends Handler{
	
}
