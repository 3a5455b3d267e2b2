package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.rc.RootCheckCallback;
import com.telsarix.enginesdk.rc.RootCheckElement;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.velrilin.eim_cl_and.CordovaPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device-security start-up check as KeisCustom.initialize drives it, on the started app. The engine files
 * and native engines are not in the app, and no licence key is made: the SDK stops where its code says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpCheckTest {
    private CordovaPage page;
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        page = CordovaPage.start();
    }

    /** KeisCustom.initialize's security block, line for line; returns what its catch got. */
    private Exception keisCustomStartUpCheck() {
        try {
            OptionElement.Builder builder = new OptionElement.Builder();
            builder.setHandler(new Handler(Looper.getMainLooper()));
            builder.setUseErrorReport(true);
            builder.setUseMemCheck(true).setMemCheckIntervals(60);
            OptionElement option = builder.build();

            SDKManager.initialize(page.activity.getApplicationContext(), "YOUR_LICENSE_KEY", option);

            Application app = page.activity.getApplication();
            SDKManager manager = SDKManager.getInstance();
            RootChecker rootchecker = null;
            try {
                rootchecker = (RootChecker) manager.getEngine(2);
            } catch (PatchRequiredException e) {
                results.add("patch required");
            }
            rootchecker.startCheck(new RootCheckElement.Builder(app).setOptions(8).build(), new RootCheckCallback() {
                @Override
                public void onCheck(int ret, RootCheckElement element, RootCheckInfo info) {
                    results.add(ret < 0 ? "check failed " + ret : info.getRuleID() == 0 ? "no rooting" : "rooted");
                }

                @Override
                public void onStop() {
                }
            });
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Test
    public void startUpCheckStopsBeforeTheLicenceWithoutTheEngineFiles() {
        Exception caught = keisCustomStartUpCheck();
        CordovaPage.idle();

        // The updater (which checks the licence) can't place its engine library: the licence is never accepted.
        assertTrue(String.valueOf(caught), caught instanceof IOException);
        assertTrue(caught.getMessage(), caught.getMessage().contains("libupdater_"));
        assertNull(SDKManager.getInstance());
        assertNull(Updater.getInstance());
        assertTrue("no rooting check ran", results.isEmpty());
        // The command the updater recorded while it started was released on the failure path.
        File commands = new File(SDKContext.getCommnandLogDirectory(page.activity), Updater.MODULE_DIR);
        String[] left = commands.list(SDKCommandManager.COMMAND_NAME_FILTER);
        assertEquals(0, left == null ? 0 : left.length);

        // Nothing was cached: a second start-up goes through the same check again.
        assertTrue(keisCustomStartUpCheck() instanceof IOException);
    }

    @Test
    public void rootCheckerCantStartWithoutItsEngineAndAnEmptyLicenceIsRefused() throws Exception {
        Context context = page.activity.getApplicationContext();
        try {
            RootChecker.setContext(context);
            fail("root checker started without its engine");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().matches(".*(librcengine|rootchecker2\\.rcd).*"));
        }
        assertNull(RootChecker.getInstance());

        try {
            SDKManager.initialize(context, "", new OptionElement.Builder().build());
            fail("empty licence accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("License cannot be empty.", e.getMessage());
        }
        assertNull(SDKManager.getInstance());
    }
}
