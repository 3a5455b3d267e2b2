/*
 * Feeds a made-up ASM answer straight into the UAF client's handler and checks the Bundle the
 * client then sends to its response handler. The static UAFProcessor state, the pending request
 * and the final challenge, must be set before each answer, because the client builds its Reg and
 * Auth responses from it: the header and serverData come from the stored request and fcParams from
 * the final challenge. Everything runs on the main looper, so answer posts the message and then
 * idles that looper to let the client's reply arrive. The last test needs no client: it checks
 * that a signed authentication assertion gives back its AAID and key ID.
 */
package com.priretec.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.uaf.auth.assertion.AuthAssertion;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The way back from the ASM: its answer reaches the UAF client's handler (message.what = the request code) and
 * becomes the client's result for the caller, as ASMProcessorActivity.responseToFidoClient sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ASMAnswerTest {
    /**
     * Header template in which %s takes the operation name; appID and serverData are fixed, so
     * each response can be checked for serverData "sd".
     */
    private static final String HEADER =
            "\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"%s\",\"appID\":\"app\",\"serverData\":\"sd\"}";

    /**
     * Returns the Bundle the client sent to its response handler after the ASM answer asmMessage
     * arrives under requestCode, and fails the test when nothing arrives. A one-element array
     * holds the result because the anonymous handler can only write through an effectively final
     * variable.
     */
    private static Bundle answer(int requestCode, String asmMessage) {
        final Bundle[] result = new Bundle[1];
        UAFClient client = UAFClient.getInstance();
        client.setResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.getData();
            }
        }, 3501);
        Message msg = new Message();
        msg.what = requestCode;
        Bundle data = new Bundle();
        data.putString("message", asmMessage);
        // -1 is the value of Activity.RESULT_OK, so the answer looks like a successful return from
        // the ASM.
        data.putInt("resultCode", -1);
        msg.setData(data);
        client.getUafHandler().sendMessage(msg);
        // The test relies on both handlers running on the main looper: one idle carries the answer
        // through the client and on to the response handler.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no result from the UAF client", result[0]);
        return result[0];
    }

    /**
     * Gets the first UAF response: the result's "message" is a JSON object whose
     * uafProtocolMessage is itself a JSON array held as a string, so it is parsed twice.
     */
    private static JsonObject uafResponse(Bundle result) {
        String uaf = JsonParser.parseString(result.getString("message")).getAsJsonObject()
                .get("uafProtocolMessage").getAsString();
        return JsonParser.parseString(uaf).getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void registerAnswerBecomesTheRegistrationResponse() {
        RegistrationRequest request = new RegistrationRequest();
        request.fromJson("[{" + String.format(HEADER, "Reg") + ",\"challenge\":\"Y2g\",\"username\":\"u\"}]");
        // The client builds the response from this stored request and final challenge, so both are
        // set before the answer is sent.
        UAFProcessor.setRegistrationRequest(request);
        UAFProcessor.setFinalChallenge("fcp");

        Bundle result = answer(ASMManager.ASMRegisterReqCode,
                "{\"statusCode\":0,\"responseData\":{\"assertionScheme\":\"UAFV1TLV\",\"assertion\":\"AT4\"}}");

        assertEquals(0, result.getShort("errorCode"));
        JsonObject response = uafResponse(result);
        assertEquals("Reg", response.getAsJsonObject("header").get("op").getAsString());
        assertEquals("sd", response.getAsJsonObject("header").get("serverData").getAsString());
        assertEquals("fcp", response.get("fcParams").getAsString());
        JsonObject assertion = response.getAsJsonArray("assertions").get(0).getAsJsonObject();
        assertEquals("UAFV1TLV", assertion.get("assertionScheme").getAsString());
        assertEquals("AT4", assertion.get("assertion").getAsString());
    }

    @Test
    public void authenticateAnswerGivesTheAuthenticationResponseOrTheAsmsStatus() {
        AuthenticationRequest request = new AuthenticationRequest();
        request.fromJson("[{" + String.format(HEADER, "Auth") + ",\"challenge\":\"Y2g\"}]");
        UAFProcessor.setAuthenticationRequest(request);
        UAFProcessor.setFinalChallenge("fcp");

        Bundle ok = answer(ASMManager.ASMAuthenticateReqCode,
                "{\"statusCode\":0,\"responseData\":{\"assertionScheme\":\"UAFV1TLV\",\"assertion\":\"AT8\"}}");
        assertEquals(0, ok.getShort("errorCode"));
        assertEquals("AT8", uafResponse(ok).getAsJsonArray("assertions").get(0).getAsJsonObject()
                .get("assertion").getAsString());

        // Set again before the second answer; the AAID list set next is what the refused result
        // reports back as its aaid.
        UAFProcessor.setAuthenticationRequest(request);
        UAFClient.getInstance().setArrSendAAID(new AuthenticatorInfo[] {
                Util.gson.fromJson("{\"aaid\":\"0012#0001\"}", AuthenticatorInfo.class) });
        Bundle refused = answer(ASMManager.ASMAuthenticateReqCode, "{\"statusCode\":239}");
        assertEquals(239, refused.getShort("errorCode")); // the ASM's status, for the authenticator asked
        assertEquals("0012#0001", refused.getString("aaid"));
    }

    @Test
    public void deregisterAnswerEndsTheOperationWithoutAMessage() {
        Bundle result = answer(ASMManager.ASMDeRegisterReqCode, "{\"statusCode\":0}");
        assertEquals(0, result.getShort("errorCode"));
        assertEquals("UAF_OPERATION_RESULT", result.getString("UAFIntentType"));
        assertNull(result.getString("message"));
    }

    @Test
    public void anAuthenticationAssertionGivesItsAaidAndKeyId() throws Exception {
        // Only the AAID and key ID are checked below; the other fields hold zero-filled or small
        // fixed values.
        AuthAssertion made = new AuthAssertion();
        made.setAAID("0012#0002".getBytes());
        made.setAuthenticatorVersion((short) 1);
        made.setAuthenticationMode((byte) 2);
        made.setSignatureAlgAndEncoding((short) 1);
        made.setAuthnrNonce(new byte[8]);
        made.setFinalChallenge(new byte[32]);
        made.setTrContentHash(new byte[32]);
        made.setKeyId(new byte[] {1, 2, 3, 4});
        made.setSignCounter(7);
        made.setSignature(new byte[64]);
        AuthenticatorSignAssertion assertion = new AuthenticatorSignAssertion();
        // The assertion is handed over in base64url, as an ASM answer carries it. getAaid and
        // getAssertionId read it back out of that encoding, and the assertion ID is the key ID in
        // base64url.
        assertion.setAssertion(Base64URLHelper.encodeUrlToString(made.toSignedTlv()));
        assertEquals("0012#0002", assertion.getAaid());
        assertEquals(Base64URLHelper.encodeUrlToString(new byte[] {1, 2, 3, 4}), assertion.getAssertionId());
    }
}
