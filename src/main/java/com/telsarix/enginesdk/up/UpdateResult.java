/*
 * Carries the counters, auth result and updated file list from the native update. The progress
 * thread and isCancelled in UpdateAsyncTask read the counters. A new instance has zero counts,
 * remainDays 0, authResult 2 and no files, and the day values come from AuthResult using
 * authResult.
 */
package com.telsarix.enginesdk.up;

import android.annotation.TargetApi;

public class UpdateResult extends AuthResult implements Cloneable {
	int downCount;
	int totalDownCount;
	int copyCount;
	int totalCopyCount;
	int authResult;
	String[] updatedFiles;

	public UpdateResult() {
		downCount = 0;
		totalDownCount = 0;
		copyCount = 0;
		totalCopyCount = 0;
		remainDays = 0;
		authResult = 2;
		updatedFiles = null;
	}

	/**
	 * Returns null if cloning throws CloneNotSupportedException; tryUpdateILT keeps the copy as a
	 * backup of the first pass.
	 */
	@TargetApi(9)
	UpdateResult deepCopy() {
		UpdateResult deepCopyObj = null;
		try {
			AuthResult copied = (AuthResult) super.clone();
			deepCopyObj = (UpdateResult) copied;
		} catch( CloneNotSupportedException e ) {
			e.printStackTrace();
		}
		return deepCopyObj;
	}

	public int getAuthResult() {
		return authResult;
	}

	@Override
	public int getAvailableDays() {
		return super.getAvailableDays(authResult);
	}

	public int getCopyCount() {
		return copyCount;
	}

	public int getDownCount() {
		return downCount;
	}

	@Override
	public int getRemainDays() {
		return super.getRemainDays(authResult);
	}

	public int getTotalCopyCount() {
		return totalCopyCount;
	}

	public int getTotalDownCount() {
		return totalDownCount;
	}

	/**
	 * Null until the update fills it in.
	 */
	protected String[] getUpdatedFiles() {
		return updatedFiles;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("down: ");
		str.append(downCount);
		str.append("\ntotal down: ");
		str.append(totalDownCount);
		str.append("\ncopy: ");
		str.append(copyCount);
		str.append("\ntotal copy: ");
		str.append(totalCopyCount);
		str.append("\nauth result: ");
		str.append(authResult);
		str.append("\nremain days: ");
		str.append(remainDays);
		// The file lines are omitted when the array is null or empty.
		if( updatedFiles != null && updatedFiles.length > 0 ) {
			for( String file : updatedFiles ) {
				str.append("\nupdated: ");
				str.append(file);
			}
		}
		return str.toString();
	}
}
