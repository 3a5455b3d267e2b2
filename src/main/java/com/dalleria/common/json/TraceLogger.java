package com.dalleria.common.json;

import com.dalleria.common.logger.OnePassLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 구간 소요 시간 기록: start(label) 부터 end(label) 까지의 시간(ms)을 로그로 남긴다.
 */
public class TraceLogger {
	private static final String TAG = "TraceLogger";
	private static final Map<String, Long> started = new HashMap<String, Long>();

	public static synchronized void start(String label) {
		started.put(label, System.currentTimeMillis());
	}

	/** @return start 이후 경과 시간(ms), start 가 없으면 -1 */
	public static synchronized long end(String label) {
		Long begin = started.remove(label);
		if (begin == null) {
			return -1;
		}
		long elapsed = System.currentTimeMillis() - begin;
		OnePassLogger.i(TAG, label, String.valueOf(elapsed));
		return elapsed;
	}
}
