/*
 * Checks that OPLoggerManager, once set up for server logging, writes each OnePassLogger line into
 * its log file. The @After step turns collection off and calls initLogger again. GetIsCollectLog
 * is static, so the collecting state belongs to the process rather than to one test.
 */
package com.dalleria.common.logger;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OPLoggerManagerTest {

    @After
    public void stopCollecting() {
        OPLoggerManager manager = OPLoggerManager.getInstance("OPLoggerManagerTest");
        // Turning collection off here keeps the state set by the test from reaching whatever runs
        // next in the same process.
        manager.setDeviceLogCollect("off");
        manager.initLogger("user", "site", "svc");
    }

    @Test
    public void serverLogSetupCollectsTheLogIntoTheLogFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OPLoggerManager manager = OPLoggerManager.getInstance(context, "OPLoggerManagerTest");
        manager.setInitServerLog(1, "user", "site", "svc", "device", "value", "key");
        assertTrue(OPLoggerManager.GetIsCollectLog());

        OnePassLogger.i("Job", "run", "collected line");

        // The path is the root dir path and the file name joined with nothing between them, so the
        // test relies on getRootDirPath ending in a separator.
        File log = new File(manager.getRootDirPath() + manager.getLogFileName());
        assertTrue(log.exists());
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("collected line"));
    }
}
