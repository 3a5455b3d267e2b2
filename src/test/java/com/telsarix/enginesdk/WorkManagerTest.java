package com.telsarix.enginesdk;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The updater's work queue (Updater registers its update and auth work on it and destroys it on unload). */
@RunWith(RobolectricTestRunner.class)
public class WorkManagerTest {

    @Test
    public void destroyRightAfterStartReturns() throws Exception {
        Thread destroyer = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                new WorkManager().destroy();
            }
        });
        destroyer.setDaemon(true);
        destroyer.start();
        destroyer.join(10000);
        assertFalse("destroy hangs on a worker that missed the stop", destroyer.isAlive());
    }
}
