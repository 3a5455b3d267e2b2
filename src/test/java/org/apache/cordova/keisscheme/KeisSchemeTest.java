/*
 * Each test starts the app and registers, with Robolectric's package manager, another app's
 * activity that takes VIEW intents for keisother links, so that scheme resolves and nosuchscheme
 * does not. The tests then call KeisScheme actions through the bridge and compare the decoded
 * "callbackId OK|ERROR payload" lines. Callback ids start at KeisScheme1 on each new page.
 */
package org.apache.cordova.keisscheme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.velrilin.eim_cl_and.CordovaPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KeisSchemeTest {
    private CordovaPage page;

    @Before
    public void start() throws Exception {
        page = CordovaPage.start();
        // Another installed app that handles keisother:// links.
        ComponentName other = new ComponentName("com.example.other", "com.example.other.LinkActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("keisother");
        // Both calls are needed: the first makes the component known to the package manager, the
        // second lets intent queries resolve to it.
        shadowOf(page.activity.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(page.activity.getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    @Test
    public void getVersionAnswersTheManifestVersion() throws Exception {
        // Both version fields come back as strings, "1" and "1.0", inside a single callback.
        assertEquals(Collections.singletonList("KeisScheme1 OK {\"versionCode\":\"1\",\"versionName\":\"1.0\"}"),
                page.exec("KeisScheme", "getVersion", "[]"));
    }

    @Test
    public void hasUriAnswersYesOrNoAndErrorsOnEmptyArgument() throws Exception {
        // YES when some activity resolves the link and NO when none does; a missing argument and
        // an empty string give the same error, for hasUri and openUri alike.
        assertEquals("KeisScheme1 OK YES", page.exec("KeisScheme", "hasUri", "[\"keisother://open\"]").get(0));
        assertEquals("KeisScheme2 OK NO", page.exec("KeisScheme", "hasUri", "[\"nosuchscheme://x\"]").get(0));
        assertEquals("KeisScheme3 ERROR 입력 값이 없습니다.", page.exec("KeisScheme", "hasUri", "[]").get(0));
        assertEquals("KeisScheme4 ERROR 입력 값이 없습니다.", page.exec("KeisScheme", "openUri", "[\"\"]").get(0));
    }

    @Test
    public void openUriLaunchesOrFails() throws Exception {
        assertEquals("KeisScheme1 OK YES", page.exec("KeisScheme", "openUri", "[\"keisother://open\"]").get(0));
        Intent launched = shadowOf(page.activity).getNextStartedActivity();
        // MainActivity's start also queued the IntroActivity intent, so intents are skipped until
        // the first ACTION_VIEW one.
        while (launched != null && !Intent.ACTION_VIEW.equals(launched.getAction())) {
            launched = shadowOf(page.activity).getNextStartedActivity();
        }
        assertEquals("keisother://open", launched.getDataString());

        // With no handler, openUri still answers OK, with FAIL as the payload rather than an
        // error.
        assertEquals("KeisScheme2 OK FAIL", page.exec("KeisScheme", "openUri", "[\"nosuchscheme://x\"]").get(0));
    }

    @Test
    public void unknownActionIsReportedAsInvalid() throws Exception {
        // An action the plugin does not know gives ERROR with "Invalid action".
        assertEquals("KeisScheme1 ERROR Invalid action", page.exec("KeisScheme", "nosuch", "[]").get(0));
    }
}
