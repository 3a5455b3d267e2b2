package com.priretec.fido.client.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Facet IDs of the UAF client: this app's own ("android:apk-key-hash:" and the Base64 SHA-1 of its signing
 * certificate) and the one an operation is checked against.
 */
public class UAFFacetID {
	private static final String APK_KEY_HASH = "android:apk-key-hash:";

	public static String getFacetId(Context context) {
		byte[] cert = new byte[0];
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures != null && signatures.length > 0) {
				cert = signatures[0].toByteArray();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// an app that can't see itself has no certificate to hash
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(cert);
			return APK_KEY_HASH + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getFacetID(Context context) {
		return getFacetId(context);
	}

	/**
	 * The facet an operation is checked against: the message's AppID when it names one (an https AppID is where the
	 * trusted facet list is fetched from), else the caller's facet, else this app's own.
	 */
	public static String resolveFacetId(Context context, String appId, String callerFacetId) {
		if (appId != null && !appId.isEmpty()) {
			return appId;
		}
		if (callerFacetId != null && !callerFacetId.isEmpty()) {
			return callerFacetId;
		}
		return getFacetId(context);
	}
}
