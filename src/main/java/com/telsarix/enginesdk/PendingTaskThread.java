package com.telsarix.enginesdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on a worker thread of its own (started when a task comes, ended when idle); each
 * task's done(result) (and the observer's) is delivered on the main looper.
 */
class PendingTaskThread {

    interface TaskRunnable {
        /** Runs on the worker thread; returns the task's result. */
        int execute();

        /** Runs on the main looper with execute's result (-1 when execute threw). */
        void done(int result);
    }

    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "telsarix-pending-task");
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Queues {@code task} to run once {@code waitFor} (if any) has ended.
     *
     * @return 1 when the task was queued, -1 when it was not
     */
    int execute(final PrePendingTask waitFor, final TaskRunnable task, final TaskObserver observer) {
        if (task == null) {
            return -1;
        }
        try {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    await(waitFor);
                    int result;
                    try {
                        result = task.execute();
                    } catch (Throwable t) {
                        SDKLogger.normalLog("PTT", "task error, " + t);
                        result = -1;
                    }
                    final int ret = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            task.done(ret);
                            if (observer != null) {
                                observer.done(ret);
                            }
                        }
                    });
                }
            });
            return 1;
        } catch (RuntimeException e) {
            SDKLogger.normalLog("PTT", "task not queued, " + e);
            return -1;
        }
    }

    private static void await(PrePendingTask waitFor) {
        CountDownLatch lock = waitFor == null ? null : waitFor.getLock();
        if (lock == null) {
            return;
        }
        try {
            lock.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
