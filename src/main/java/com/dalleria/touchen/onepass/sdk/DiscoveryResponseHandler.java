/*
 * Handles the discovery bundle from the UAF client by parsing the JSON discovery data, then
 * letting the controller collect the available AAIDs and match them against the ones it asked for
 * before reporting OK. Missing or unparsable data ends with an error result instead.
 */
package com.dalleria.touchen.onepass.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * Takes the UAF client's discovery result and reports which of the asked AAIDs this device supports.
 */
class DiscoveryResponseHandler extends Handler {
	final DiscoveryController controller;

	DiscoveryResponseHandler(DiscoveryController owner) {
		super();
		controller = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String discovery = data.getString("discoveryData");
		if (discovery == null || discovery.isEmpty()) {
			// The client's short error code is forwarded as the message text only when it is
			// non-zero; a zero code sends a null message.
			short errorCode = data.getShort("errorCode");
			controller.sendResult(RaonResultCode.ERROR_DISCOVERY_FAIL, errorCode != 0 ? String.valueOf(errorCode) : null);
			return;
		}
		DiscoveryData discoveryData = new DiscoveryData();
		try {
			discoveryData.fromJSON(discovery);
		} catch (Exception e) {
			controller.sendResult(RaonResultCode.ERROR_JSONPARAING, e.getMessage());
			return;
		}
		controller.collectAvailableAaids(discoveryData);
		controller.matchSupportedAaids(discoveryData);
		controller.sendResult(RaonResultCode.RESULT_OK, null);
	}
}
