package com.dalleria.oms.asm.api.proc_dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.oms.asm.context.AdditionalInfoContext;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the ASM does with a request before it reaches its databases: the handlers' answers to a request that
 * names no authenticator, and the caller's additional info that ASMProcessorActivity hands to the handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class ASMRequestsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Bundle answer;

    private ASMProcessorActivity asm() {
        ASMProcessorActivity asm = new ASMProcessorActivity();
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer = msg.getData();
            }
        });
        return asm;
    }

    private String answerOf(Handler handler) {
        answer = null;
        handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        return answer.getString("message");
    }

    @Test
    public void requestWithoutAuthenticatorGetsTheGeneralError() {
        String request = "{\"requestType\":\"OpenSettings\",\"asmVersion\":{\"major\":1,\"minor\":0}}";
        assertEquals("{\"statusCode\":1}", answerOf(new ASMOpenSettingsHandler(asm(), request, null)));

        ASMGetRegistrationsHandler registrations = new ASMGetRegistrationsHandler(asm(),
                request.replace("OpenSettings", "GetRegistrations"), null);
        registrations.setContext(context);
        assertEquals("{\"statusCode\":1}", answerOf(registrations));

        // GetInfo that can't be read gives no answer: the client goes on without this ASM
        assertNull(new ASMGetInfoHandler(context, "GetInfo", null).getInfo());
    }

    @Test
    public void additionalInfoOfTheCallerIsReadAndPassedOn() {
        AdditionalInfoContext info = AdditionalInfoContext.fromJSON("{\"serviceURL\":\"https://svc.example/uaf\","
                + "\"serviceAppId\":\"app1\",\"transactionList\":[\"pay 10\"],\"trId\":\"t-7\"}");
        assertEquals("https://svc.example/uaf", info.getServiceURL());
        assertEquals("app1", info.getServiceAppId());
        assertArrayEquals(new String[] {"pay 10"}, info.getTransactionList());

        // the Samsung Pass helper hands it on to its screen as JSON
        AdditionalInfoContext passedOn = AdditionalInfoContext.fromJSON(info.toJSON());
        assertEquals("t-7", passedOn.getTrId());
        assertNull(passedOn.getAddIssueInfo());
    }
}
