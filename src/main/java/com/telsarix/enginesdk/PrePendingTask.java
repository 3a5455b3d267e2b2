package com.telsarix.enginesdk;

import java.util.concurrent.CountDownLatch;

/**
 * A task that later tasks wait for: its latch reaches zero when it ends.
 */
public interface PrePendingTask {

    /** null or a latch at zero when there is nothing to wait for */
    CountDownLatch getLock();
}
