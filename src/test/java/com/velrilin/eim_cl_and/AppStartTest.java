/*
 * Starts the app through CordovaPage and checks the loaded start page, that KeisScheme and
 * PinDialog are registered, and that IntroActivity is the first activity started. Separately, it
 * builds IntroActivity alone and advances the main looper's clock to check that its animation runs
 * and that it finishes between 1.9 and 2.1 seconds.
 */
package com.velrilin.eim_cl_and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsStartPageRegistersPluginsAndShowsIntro() throws Exception {
        CordovaPage page = CordovaPage.start();

        assertEquals(CordovaPage.ORIGIN, shadowOf((WebView) page.webView.getView()).getLastLoadedUrl());
        assertNotNull(page.pluginManager().getPlugin("KeisScheme"));
        assertNotNull(page.pluginManager().getPlugin("PinDialog"));

        // Takes the earliest queued intent MainActivity started, which must name IntroActivity.
        Intent intro = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
    }

    @Test
    public void introAnimatesThenFinishesAfterTwoSeconds() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        ImageView view = intro.findViewById(R.id.iv_anim);
        assertTrue(((AnimationDrawable) view.getDrawable()).isRunning());

        // At 1900 ms the intro must still be open; another 200 ms (2100 in all) must close it,
        // pinning its delay inside that window.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertTrue(!intro.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(intro.isFinishing());
    }
}
