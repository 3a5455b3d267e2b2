package com.priretec.fido.auth.sw.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.bioserver.BioServerStandIn;
import com.dalleria.oms.bioserver.BioServerManager;
import com.priretec.lockmodule.PatternAuthActivity;
import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.LogStringLookup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The pattern authenticator as the ASM drives it (from the ASM's activity, answering on the ASM's handler):
 * which jobs open the pattern screen, and what reaches the ASM for each outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternDlgHelperTest {
    private final List<Message> answers = new ArrayList<Message>();
    private final Handler asm = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because the looper recycles a message once handleMessage returns, which would
            // clear the stored one.
            Message copy = new Message();
            copy.copyFrom(msg);
            answers.add(copy);
        }
    };
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and helper.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PatternDlgHelper helper = new PatternDlgHelper(activity, asm);

    /**
     * Builds a request for the given aaid with fixed key, device and site ids.
     */
    private static Bundle request(String aaid) {
        Bundle bundle = new Bundle();
        bundle.putString(PatternDlgHelper.PATTERNHELPER_AAID, aaid);
        bundle.putString(PatternDlgHelper.PATTERNHELPER_BIOKEYID, "key-1");
        bundle.putString(PatternDlgHelper.PATTERNHELPER_DEVICEID, "device-1");
        bundle.putString(PatternDlgHelper.PATTERNHELPER_SITEID, "site-1");
        return bundle;
    }

    /** waits (up to 5 s) for the ASM's answer, running the main looper meanwhile */
    private Message answer() throws InterruptedException {
        // 250 rounds of 20 ms give about 5 s; the loop ends as soon as one answer is stored.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One more idle before the count check, so a second queued answer makes it fail.
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    private void noAnswer() {
        // Does not wait: only answers already queued on the main looper are seen.
        ShadowLooper.idleMainLooper();
        assertTrue(answers.isEmpty());
    }

    @Test
    public void setupOpensThePatternScreenWithTheRequest() {
        ShadowActivity shadow = shadowOf(activity);
        Bundle request = request("aaid-1");
        assertFalse(helper.isEnrollment(request)); // nothing registered for key-1

        // Setup starts the pattern screen and leaves the answer to it, so nothing reaches the ASM
        // yet.
        helper.openSetupDlg(new Bundle(), request);

        Intent started = shadow.getNextStartedActivity();
        assertEquals(PatternAuthActivity.class.getName(), started.getComponent().getClassName());
        // The request bundle travels as a bundle extra under the key LogStringLookup gives.
        assertEquals("key-1", started.getBundleExtra(LogStringLookup.lookup(""))
                .getString(PatternDlgHelper.PATTERNHELPER_BIOKEYID));
        noAnswer();
    }

    @Test
    public void authOpensThePatternScreenUnlessAPatternIsHeld() throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        LockManager lockManager = LockManager.getInstance(activity);

        // With no held pattern, mode 5 opens the screen and answers nothing yet.
        helper.openAuthDlg(new Bundle(), 5, request("aaid-1"));
        assertEquals(PatternAuthActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        noAnswer();

        // a pattern already taken (held by the lock manager) answers at once, and only once
        byte[] held = {1, 2, 3};
        lockManager.setBiodata(held);
        helper.openAuthDlg(new Bundle(), 5, request("aaid-1"));
        // With a held pattern no screen starts; the answer carries the held bytes and the lock
        // manager's copy is cleared.
        assertNull(shadow.getNextStartedActivity());
        Bundle result = answer().getData();
        assertEquals(PatternDlgHelper.PATTERNHELPER_SUCCESS, result.getShort(PatternDlgHelper.PATTERNHELPER_RESULT));
        assertArrayEquals(held, result.getByteArray(LogStringLookup.lookup("")));
        assertNull(lockManager.getBiodata());

        // a negative verification mode opens nothing and answers nothing
        helper.openAuthDlg(new Bundle(), -1, request("aaid-1"));
        assertNull(shadow.getNextStartedActivity());
        noAnswer();
    }

    @Test
    public void aChangeCheckWithNoPatternStoredSendsNothing() {
        LockManager lockManager = LockManager.getInstance(activity);
        lockManager.setAddInfo(new Bundle());
        // With an empty add-info bundle and nothing stored, the change check ends without a
        // message.
        lockManager.reqChangeVerify("2580".toCharArray(), "");
        noAnswer();
    }

    @Test
    public void screenOutcomesReachTheAsmAsResultCodes() throws InterruptedException {
        // Each outcome maps to one result: user cancel to CANCEL, over count to 254, an auth
        // without data to FAIL, a registration with data to SUCCESS with its bytes, and an error
        // passes its own code, here 102, through.
        helper.patternResult(LockManager.USER_CANCEL, null, (short) -1, null);
        assertEquals(PatternDlgHelper.PATTERNHELPER_CANCEL, answer().getData().getShort(PatternDlgHelper.PATTERNHELPER_RESULT));

        helper.patternResult(LockManager.OVER_COUNT, null, (short) -1, null);
        assertEquals(254, answer().getData().getShort(PatternDlgHelper.PATTERNHELPER_RESULT));

        helper.patternResult(LockManager.MODE_AUTH, null, (short) -1, null); // verified, but no data
        assertEquals(PatternDlgHelper.PATTERNHELPER_FAIL, answer().getData().getShort(PatternDlgHelper.PATTERNHELPER_RESULT));

        assertTrue(helper.patternResult(LockManager.MODE_REGIST, new byte[] {9}, (short) -1, null));
        Bundle registered = answer().getData();
        assertEquals(PatternDlgHelper.PATTERNHELPER_SUCCESS, registered.getShort(PatternDlgHelper.PATTERNHELPER_RESULT));
        assertArrayEquals(new byte[] {9}, registered.getByteArray(LogStringLookup.lookup("")));

        helper.patternResult(LockManager.MODE_ERROR, null, (short) 102, null);
        assertEquals(102, answer().getData().getShort(PatternDlgHelper.PATTERNHELPER_RESULT));

        // An unknown mode returns false and sends nothing.
        assertFalse(helper.patternResult(-1, null, (short) 0, null));
        noAnswer();
    }

    @Test
    public void changeAsksTheBioServerForTheLockStatusFirst() throws Exception {
        // SetTopsUrl points the manager at this server and is reset to null in finally so later
        // tests don't reach it.
        BioServerStandIn server = new BioServerStandIn(3).start(0);
        try {
            BioServerManager.SetTopsUrl(server.getUrl());
            // 77 is the caller's message code, which comes back as the answer's what.
            new PatternManager(activity, asm).change(request("aaid-1"), activity, 77);

            // the lock status request can't be sent (HttpRequestThread's request method is hidden): with no lock
            // status the change is refused as locked, under the caller's message code, and no screen opens
            Message refused = answer();
            assertEquals(77, refused.what);
            assertEquals(243, refused.getData().getShort(PatternDlgHelper.PATTERNHELPER_RESULT));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            BioServerManager.SetTopsUrl(null);
            server.stop();
        }
    }

    @Test
    public void resetClearsALocalPatternOrDeregistersTheBioPattern() throws Exception {
        // A non-bio aaid is reset locally, before any server URL is set, and answers SUCCESS.
        helper.resetEnrollment(new Bundle(), request("aaid-1"));
        assertEquals(PatternDlgHelper.PATTERNHELPER_SUCCESS, answer().getData().getShort(PatternDlgHelper.PATTERNHELPER_RESULT));

        BioServerStandIn server = new BioServerStandIn(3).start(0);
        try {
            BioServerManager.SetTopsUrl(server.getUrl());
            // BIO_PATTERN_AAID routes the reset to the server's release request instead.
            helper.resetEnrollment(new Bundle(), request(PatternDlgHelper.BIO_PATTERN_AAID));
            // the release request fails before it is sent (hidden request method): the ASM gets a failure
            assertEquals(PatternDlgHelper.PATTERNHELPER_FAIL, answer().getData().getShort(PatternDlgHelper.PATTERNHELPER_RESULT));
        } finally {
            BioServerManager.SetTopsUrl(null);
            server.stop();
        }
    }
}
