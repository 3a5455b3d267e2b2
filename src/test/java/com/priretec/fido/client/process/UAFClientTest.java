/*
 * Drives the UAF client with request intents built the way the SDK builds them and checks the
 * error code and intent type of each result. A fresh app page is started before every test, and
 * requests run against its activity. Each request is one JSON object, a header plus the
 * operation's fields, wrapped as the only element of uafProtocolMessage. call sends it either
 * through startRequest, which discovers the ASM first, or straight to UAFProcessor.process. Some
 * checks, such as the trusted-facet fetch, answer from another thread, so call keeps polling the
 * main looper until the response handler has a result.
 */
package com.priretec.fido.client.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMResponder;
import com.velrilin.eim_cl_and.CordovaPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The UAF client as the OnePass SDK drives it (OPClientListActivity: setResponseHandler, then the request intent),
 * on the started app: the checks a request passes before it reaches an authenticator.
 */
@RunWith(RobolectricTestRunner.class)
public class UAFClientTest {
    /**
     * The origin of every request and, unless a test replaces it, the appID in its header.
     */
    private static final String APP_ID = "android:apk-key-hash:uaf-client-test";
    /**
     * The AAID used in policies and deregistrations unless a test names another; the
     * no-suitable-authenticator checks rely on no authenticator carrying it.
     */
    private static final String UNKNOWN_AAID = "FFFF#FFFF";
    private CordovaPage page;

    @Before
    public void startApp() throws Exception {
        page = CordovaPage.start();
    }

    /** Sends one request the way the SDK does and waits for the client's result. */
    private Bundle call(String type, JsonObject request) throws Exception {
        // Defaults: no facet list, response code 0, and a request started from the beginning.
        return call(type, request, null, (short) 0);
    }

    private Bundle call(String type, JsonObject request, String facetIds, short responseCode) throws Exception {
        return call(type, request, facetIds, responseCode, true);
    }

    /** fromStart: as UAFClient.startRequest does (discovering the ASM first), else with the ASM as it stands. */
    private Bundle call(String type, JsonObject request, String facetIds, short responseCode, boolean fromStart)
            throws Exception {
        final Bundle[] result = new Bundle[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.getData();
            }
        };
        JsonArray array = new JsonArray();
        array.add(request);
        JsonObject message = new JsonObject();
        message.addProperty("uafProtocolMessage", array.toString());
        Intent intent = new Intent();
        intent.putExtra("UAFIntentType", type);
        intent.putExtra("message", message.toString());
        intent.putExtra("origin", APP_ID);
        intent.putExtra("channelBindings", "{}");
        intent.putExtra("facetIds", facetIds);
        intent.putExtra("responseCode", responseCode);
        UAFClient client = UAFClient.getInstance();
        client.setResponseHandler(handler, 3501);
        if (fromStart) {
            client.startRequest(page.activity, intent);
        } else {
            UAFProcessor.process(page.activity, intent);
        }
        // Up to 100 rounds of idling, sleeping 20 ms only while nothing has arrived, so a request
        // has about two seconds before the assertion fails.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(result[0] == null ? 20 : 0); // the trusted-facet fetch answers from its own thread
        }
        assertNotNull("no result from the UAF client", result[0]);
        return result[0];
    }

    /**
     * A bare request: a header with version major.0, the operation name and APP_ID. Callers add
     * the operation's fields.
     */
    private static JsonObject request(String op, int major) {
        JsonObject upv = new JsonObject();
        upv.addProperty("major", major);
        upv.addProperty("minor", 0);
        JsonObject header = new JsonObject();
        header.add("upv", upv);
        header.addProperty("op", op);
        header.addProperty("appID", APP_ID);
        JsonObject request = new JsonObject();
        request.add("header", header);
        return request;
    }

    private static JsonObject registration(int major) {
        return registration(major, UNKNOWN_AAID);
    }

    /**
     * A Reg request whose policy accepts one combination with one criterion, the given AAID, so
     * only an authenticator with that AAID meets it.
     */
    private static JsonObject registration(int major, String aaid) {
        JsonObject criteria = new JsonObject();
        JsonArray aaids = new JsonArray();
        aaids.add(aaid);
        criteria.add("aaid", aaids);
        JsonArray combination = new JsonArray();
        combination.add(criteria);
        JsonArray accepted = new JsonArray();
        accepted.add(combination);
        JsonObject policy = new JsonObject();
        policy.add("accepted", accepted);
        JsonObject request = request("Reg", major);
        request.addProperty("challenge", "Y2hhbGxlbmdlIG9mIHRoZSBzZXJ2ZXI");
        request.addProperty("username", "user1");
        request.add("policy", policy);
        return request;
    }

    /**
     * A Dereg request for a single authenticator: UNKNOWN_AAID with a fixed key ID.
     */
    private static JsonObject deregistration(int major) {
        JsonObject authenticator = new JsonObject();
        authenticator.addProperty("aaid", UNKNOWN_AAID);
        authenticator.addProperty("keyID", "a2V5");
        JsonArray authenticators = new JsonArray();
        authenticators.add(authenticator);
        JsonObject request = request("Dereg", major);
        request.add("authenticators", authenticators);
        return request;
    }

    @Test
    public void checkPolicyWithoutAMatchingAuthenticatorGivesNoSuitableAuthenticator() throws Exception {
        Bundle result = call("CHECK_POLICY", registration(1));
        assertEquals(5, result.getShort("errorCode")); // NO_SUITABLE_AUTHENTICATOR
    }

    @Test
    public void checkPolicyMetByAnAuthenticatorOfTheAsmGivesNoError() throws Exception {
        // Registers an ASM and gives it a GetInfo answer that lists one authenticator, 0012#0001,
        // which is the AAID the policy below asks for.
        ASMManager.initialize(page.activity); // the ASM's GetInfo answer, handed on as ASMRequester does with it
        ASMManager.registerAsm(ASMManager.ASMGetInfoReqCode, new Intent());
        ASMResponder.respondWithResult(page.activity, ASMManager.ASMGetInfoReqCode,
                "{\"statusCode\":0,\"responseData\":{\"Authenticators\":[{\"aaid\":\"0012#0001\"}]}}", true);

        // Sent with fromStart false so the client works with the ASM state set up above.
        Bundle result = call("CHECK_POLICY", registration(1, "0012#0001"), null, (short) 0, false);
        assertEquals("CHECK_POLICY_RESULT", result.getString("UAFIntentType"));
        assertEquals(0, result.getShort("errorCode"));
    }

    @Test
    public void badVersionAndUnknownOperationGiveTheClientsErrorCodes() throws Exception {
        // Major version 2 is refused for both Reg and Dereg, and the unknown operation Reset is
        // refused under both intent types.
        assertEquals(4, call("UAF_OPERATION", registration(2)).getShort("errorCode")); // UNSUPPORTED_VERSION
        assertEquals(4, call("UAF_OPERATION", deregistration(2)).getShort("errorCode"));
        assertEquals(6, call("UAF_OPERATION", request("Reset", 1)).getShort("errorCode")); // PROTOCOL_ERROR
        assertEquals(6, call("CHECK_POLICY", request("Reset", 1)).getShort("errorCode"));
    }

    @Test
    public void anHttpsAppIdNeedsThisAppAmongItsTrustedFacets() throws Exception {
        JsonObject request = registration(1);
        // An https AppID at port 1 of the loopback address. The client must find this app's facet
        // in the list fetched from there or in the one given in facetIds.
        request.getAsJsonObject("header").addProperty("appID", "https://127.0.0.1:1/facets");

        Bundle unfetched = call("UAF_OPERATION", request, null, (short) 0); // no list given: fetched from the AppID
        assertEquals("UAF_OPERATION_RESULT", unfetched.getString("UAFIntentType"));
        assertEquals(15, unfetched.getShort("errorCode")); // the fetch's error (no answer from the AppID)

        // A trusted-facets document with one entry of version 1.0 and a single facet ID, filled in
        // through %s.
        String facets = "{\"trustedFacets\":[{\"version\":{\"major\":1,\"minor\":0},\"ids\":[\"%s\"]}]}";
        assertEquals(-14, call("UAF_OPERATION", request, String.format(facets, "android:apk-key-hash:other"), (short) 0)
                .getShort("errorCode")); // this app's facet is not listed
        // This app's own facet ID as the client computes it, so the facet check passes and the
        // request goes on to its next check.
        String own = String.format(facets, UAFFacetID.getFacetId(page.activity));
        assertEquals(8, call("UAF_OPERATION", request, own, (short) 0).getShort("errorCode")); // past the facet check
    }

    @Test
    public void completionStatusOfARefusedDeregistrationDeregistersHere() throws Exception {
        // A completion status whose message is a Dereg request and whose responseCode is 1498.
        // call starts it from the beginning, so the ASM has been discovered before the Dereg
        // reaches it.
        Bundle result = call("UAF_OPERATION_COMPLETION_STATUS", deregistration(1), null, (short) 1498);
        assertEquals(5, result.getShort("errorCode")); // the Dereg reached the ASM's authenticators: none has the AAID
    }
}
