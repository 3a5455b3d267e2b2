/*
 * Builds OPPlainViewActivity from an Intent carrying either one base64url text or a list of them,
 * a charset and a ResultReceiver. The tests check the decoded text the screen shows and the Bundle
 * the receiver gets when the user confirms or goes back. resultCode and result are one-element
 * arrays written by the receiver, and the second test clears result to see whether teardown
 * answers again.
 */
package com.dalleria.touchen.onepass.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Base64;

/** The plain-data screen as ActivityLauncher and OPAuthentication start it, and the answer its receiver gets. */
@RunWith(RobolectricTestRunner.class)
public class OPPlainViewActivityTest {
    private final int[] resultCode = {0};
    private final Bundle[] result = {null};

    /**
     * One argument goes into "plainData"; anything else goes into "plainDataList", including no
     * arguments at all, which gives an empty array.
     */
    private ActivityController<OPPlainViewActivity> show(String... plainData) {
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                resultCode[0] = code;
                result[0] = data;
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OPPlainViewActivity.class);
        intent.putExtra("", ActivityLauncher.PLAIN_VIEW_REQUEST_CODE);
        if (plainData.length == 1) {
            intent.putExtra("plainData", plainData[0]);
        } else {
            intent.putExtra("plainDataList", plainData);
        }
        intent.putExtra("plaindatacharset", "UTF-8");
        intent.putExtra("", receiver);
        // setup() runs create, start, resume and makes the window visible, so the views exist when
        // the test looks them up.
        return Robolectric.buildActivity(OPPlainViewActivity.class, intent).setup();
    }

    private static String b64url(String text) {
        // This uses the URL-safe alphabet without '=' padding; for example, the 5 bytes of "first"
        // become 7 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes());
    }

    @Test
    public void confirmingTheShownDataAnswers1200() {
        ActivityController<OPPlainViewActivity> screen = show(b64url("pay 1,000 won"));
        // The screen shows the text decoded back from base64url with the given charset.
        assertEquals("pay 1,000 won", ((TextView) screen.get().findViewById(R.id.op_plain_text)).getText().toString());
        screen.get().findViewById(R.id.op_plain_confirm).performClick();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, resultCode[0]);
        // Confirming sends RESULT_OK as the outer code and 1200 under "RESULT", then finishes the
        // screen.
        assertEquals(1200, result[0].getInt("RESULT"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void cancelOrBackAnswersTheCancelCodeOnce() {
        ActivityController<OPPlainViewActivity> screen = show(b64url("first"), b64url("second"));
        // With two texts, what is shown contains the second, the last item of the list.
        assertTrue(((TextView) screen.get().findViewById(R.id.op_plain_text)).getText().toString().contains("second"));
        screen.get().onBackPressed();
        assertEquals(OPPlainViewActivity.RESULT_CANCELLED, result[0].getInt("RESULT"));
        // result is cleared before teardown, so a second answer from pause, stop or destroy would
        // set it again and fail the next assertion.
        result[0] = null;
        screen.pause().stop().destroy();
        assertEquals("answered twice", null, result[0]);
    }
}
