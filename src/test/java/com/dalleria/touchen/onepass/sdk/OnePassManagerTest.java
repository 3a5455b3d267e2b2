/*
 * Drives OnePassManager the way an app would, against the page CordovaPage starts and a local
 * OnePassServerStub that each test starts and stops. The manager's Handler copies each Message it
 * gets into answer. awaitAnswer pumps the main looper until that copy appears, for about five
 * seconds at most. Tests cover a request running through OPBackgroundActivity, refusals of a busy
 * or malformed request, token fetches during a running request, Deregister with a revoke job, and
 * the device support check.
 */
package com.dalleria.touchen.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.touchen.onepass.sdk.keymanager.KeyPreferences;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;
import com.dalleria.touchen.onepass.server.OnePassServerStub;
import com.velrilin.eim_cl_and.CordovaPage;
import com.velrilin.eim_cl_and.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The OnePass SDK as an app drives it (OnePassManager with its response handler) on the started app, the
 * server being the loopback stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnePassManagerTest {
    private CordovaPage page;
    private OnePassServerStub server;
    private Message answer;
    private OnePassManager manager;

    @Before
    public void startApp() throws Exception {
        page = CordovaPage.start();
        server = new OnePassServerStub(0, "0012#0002");
        server.start();
        manager = new OnePassManager(page.activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies, because the looper recycles the message once
                // handleMessage returns; keeping msg itself would see its fields cleared.
                answer = Message.obtain(msg);
            }
        });
        manager.setInitInfo(server.getBaseUrl(), "site01", "svc01");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Bundle awaitAnswer() throws Exception {
        // 500 rounds of idling plus a 10 ms sleep add up to about five seconds; the sleep lets
        // background threads such as the server make progress between idles.
        for (int i = 0; i < 500 && answer == null; i++) {
            CordovaPage.idle();
            Thread.sleep(10);
        }
        assertNotNull("the app's handler got no answer", answer);
        return answer.getData();
    }

    @Test
    public void requestByTransactionIdRunsOnTheProgressScreenAndAnswersTheApp() throws Exception {
        manager.setProgressResID(R.layout.op_custom_activity_main);
        assertEquals(OnePassManager.RESULT_OK, manager.request("4d2f00c1", 20001));
        // a second request while one runs is refused
        assertEquals(6073, manager.request("4d2f00c1", 20001));
        CordovaPage.idle();
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        // Started Intents are drained until one targets OPBackgroundActivity, skipping others the
        // page may start first and any without a component.
        while (started != null && (started.getComponent() == null
                || !OPBackgroundActivity.class.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(page.activity).getNextStartedActivity();
        }
        assertNotNull("no OnePass screen started", started);
        // The progress layout id given to the manager reaches the screen as the "proglayoutresid"
        // extra.
        assertEquals(R.layout.op_custom_activity_main, started.getIntExtra("proglayoutresid", 0));
        shadowOf(page.activity.getApplication()).grantPermissions("");
        // Robolectric only records startActivity, so the screen is built by hand from the captured
        // Intent.
        ActivityController<OPBackgroundActivity> screen = Robolectric.buildActivity(OPBackgroundActivity.class, started).setup();

        Bundle result = awaitAnswer();
        assertEquals(20001, answer.what);
        // Only that the result is not RESULT_OK is checked, along with the presence of a message;
        // no specific code is expected.
        assertNotEquals(OnePassManager.RESULT_OK, result.getInt(OnePassManager.RESULT_CODE));
        assertNotNull(result.getString(OnePassManager.RESULT_MSG));
        assertTrue("the OnePass screen stays open", screen.get().isFinishing());
        // the answer frees the manager for the next request
        assertEquals(OnePassManager.RESULT_OK, manager.request("4d2f00c2", 20001));
    }

    @Test
    public void emptyTransactionIdOrNoHandlerGivesTheSdksErrorResult() {
        // An empty or null transaction ID, or a manager made without a Handler, is refused at once
        // with 6028.
        assertEquals(6028, manager.request("", 20001));
        assertEquals(6028, manager.request(null, 40001));
        assertEquals(6028, new OnePassManager(page.activity).request("4d2f00c1", 30001));
    }

    @Test
    public void aStoredTokenIsNotFetchedWhileARequestRuns() {
        // A key is stored for user01, so getToken has something to fetch, yet both forms are
        // refused with the busy code while the request runs.
        new KeyPreferences(page.activity).save("user01", "sessionkey", "", "", "", "");
        assertEquals(OnePassManager.RESULT_OK, manager.request("4d2f00c1", 20001));
        assertEquals(6073, manager.getToken("user01", 20002));
        assertEquals(6073, manager.getTokenByteArray("user01", 20002));
    }

    @Test
    public void deregisterWithARevokeJobWithoutCertificatesAnswers() throws Exception {
        InfoJob job = new InfoJob();
        // One revokeCert job, with no certificate stored to revoke.
        job.setAppendJobList(new JSONArray("[{\"job\":\"revokeCert\"}]"));
        new Deregister(page.activity, "user01", "svc01", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer = Message.obtain(msg);
            }
        }).startDeregister(job);
        assertEquals("Dereg", awaitAnswer().getString("JOBTYPE"));
    }

    @Test
    public void deviceSupportCheckAnswersTheAppsHandler() throws Exception {
        // isSupportedDevice returns RESULT_OK at once; the real outcome arrives later as a Message
        // whose what is 77.
        assertEquals(OnePassManager.RESULT_OK, manager.isSupportedDevice(new String[]{"0012#0002"}, 77));
        Bundle result = awaitAnswer();
        assertEquals(77, answer.what);
        assertTrue(result.containsKey(OnePassManager.RESULT_CODE));
        // The supported flag is true exactly when the result code is RESULT_OK.
        assertEquals(result.getInt(OnePassManager.RESULT_CODE) == OnePassManager.RESULT_OK,
                result.getBoolean(OnePassManager.RESULT_ISSUPPORTEDDEVICE));
        // A device reported as supported must not come with an allowed count of 0.
        assertFalse(result.getBoolean(OnePassManager.RESULT_ISSUPPORTEDDEVICE) && result.getInt(OnePassManager.RESULT_ALLOWEDCOUNT) == 0);
    }
}
