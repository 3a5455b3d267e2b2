package com.dalleria.oms.network.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.context.FailAuthContext;

/**
 * Reports a failed local user verification (PIN, pattern) to the service server, which answers the lock status
 * with its allowed and counted failures. The answer goes to the given handler.
 */
public class LocalFailCount {

    /**
     * @param context     caller's context
     * @param addInfo     the additional info the ASM handed the verification screen (transaction_id, job,
     *                    device_id, packageNm, aaid, serviceURL)
     * @param resHandler  handler of the server's answer
     */
    public void sendToServerFailAuth(Context context, Bundle addInfo, Handler resHandler) {
        FailAuthContext failAuthContext = new FailAuthContext();
        failAuthContext.setTrId(addInfo.getString("transaction_id"));
        failAuthContext.setJob(addInfo.getString("job"));
        failAuthContext.setDeviceMac(addInfo.getString("device_id"));
        failAuthContext.setPackageNm(addInfo.getString("packageNm"));
        failAuthContext.setAaid(addInfo.getString("aaid"));

        RaonHttpRequest.response(context, addInfo.getString("serviceURL"), ASMConst.CMD_FAILAUTH,
                failAuthContext.toJSON(), resHandler);
    }
}
