/*
 * Hooks UpdateAsyncTask calls: prepare at start, apply on a zero result, report for -1111 or
 * expired -1033.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.TaskObserver;

public interface UpdateTaskObserver extends TaskObserver {
	void prepare();

	int apply(final int result);

	void report(final int code, final UpdateResult ret);
}
