/*
 * Forwards authenticator storage calls to the AuthDbHelper instance for the given context and
 * passes its boolean result back unchanged.
 */
package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.priretec.fido.model.ServiceRequest;
import com.dalleria.oms.auth.data.AuthDbHelper;

public class AuthBridge {

    /**
     * Inserts one authenticator record, passing every argument through as given; true means the
     * insert reported success.
     */
    public static boolean process(
            Context context, ServiceRequest request, byte[] data, byte[][] dataList, byte[] extraData, short firstValue, byte flag, short secondValue) {

        if (!AuthDbHelper.getInstance(context).insertAuthenticator(request, data, dataList, extraData, firstValue, flag, secondValue)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes the authenticators that match data through deleteAuthenticators and returns its
     * result.
     */
    public static boolean verify(Context context, byte[] data) {
        if (!AuthDbHelper.getInstance(context).deleteAuthenticators(data)) {
            return false;
        } else {
            return true;
        }
    }
}
