package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.velrilin.eim_cl_and.CordovaPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

/**
 * The device-security start-up check that KeisCustom.initialize runs when the app starts. The engine files
 * and native engines are not in the app, and no licence key is made: the SDK stops where its code says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpCheckTest {
    private CordovaPage page;

    @Before
    public void start() throws Exception {
        page = CordovaPage.start();
    }

    @Test
    public void startUpCheckStopsBeforeTheLicenceWithoutTheEngineFiles() {
        // KeisCustom ran the check when the app started (config.xml loads it at start); its catch carried on.
        // The updater (which checks the licence) can't place its engine library: the licence is never accepted.
        assertNull(SDKManager.getInstance());
        assertNull(Updater.getInstance());
        assertNull(RootChecker.getInstance());
        // The command the updater recorded while it started was released on the failure path.
        File commands = new File(SDKContext.getCommnandLogDirectory(page.activity), Updater.MODULE_DIR);
        String[] left = commands.list(SDKCommandManager.COMMAND_NAME_FILTER);
        assertEquals(0, left == null ? 0 : left.length);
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
