package com.dalleria.touchen.onepass.sdk.common;

import android.content.Context;

import com.dalleria.touchen.onepass.sdk.OnePassManager;
import com.dalleria.touchen.onepass.sdk.m.SdkCodeException;
import com.dalleria.touchen.onepass.sdk.structs.QrRequestInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job list helpers: the text of a main job code, and the request a OnePass QR code carries.
 */
public class JobUtil {

	/** the bizReqType text of a main job code ("1" register ... "7" simple auth) */
	public static String getJobText(String mainJob, Context context) {
		if (mainJob == null) {
			return null;
		}
		switch (mainJob) {
			case "1":
				return OnePassManager.BIZ_REG_1;
			case "2":
				return OnePassManager.BIZ_DREG_2;
			case "3":
				return OnePassManager.BIZ_AUTH_3;
			case "4":
				return OnePassManager.BIZ_CHANGE_4;
			case "5":
				return OnePassManager.BIZ_REGCONFIRM_5;
			case "6":
				return OnePassManager.BIZ_REREG_6;
			case "7":
				return OnePassManager.BIZ_SIMPLE_AUTH_7;
			default:
				return mainJob;
		}
	}

	/** reads a QR code's JSON: the server URL and the request data */
	public static QrRequestInfo parseQrCode(String qrData) throws SdkCodeException {
		try {
			JSONObject json = new JSONObject(qrData);
			QrRequestInfo info = new QrRequestInfo();
			info.topsUrl = json.getString("topsUrl");
			info.requestData = json.getString("requestData");
			return info;
		} catch (JSONException e) {
			throw new SdkCodeException(e.getMessage(), RaonResultCode.ERROR_JSONPARAING);
		}
	}
}
