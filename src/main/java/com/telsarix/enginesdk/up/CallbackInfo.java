/*
 * Carries the current and total download and copy counts as four counters that start at 0. The
 * fields are package-private, so only same-package code can change them; callers outside the
 * package read them through the getters.
 */
package com.telsarix.enginesdk.up;

public class CallbackInfo {
    int currentDownCount = 0;
    int currentCopyCount = 0;
    int totalDownCount = 0;
    int totalCopyCount = 0;

    public CallbackInfo() {
        currentDownCount = 0;
        currentCopyCount = 0;
        totalDownCount = 0;
        totalCopyCount = 0;
    }

    public int getCurrentDownCount() {
        return currentDownCount;
    }

    public int getCurrentCopyCount() {
        return currentCopyCount;
    }

    public int getTotalDownCount() {
        return totalDownCount;
    }

    public int getTotalCopyCount() {
        return totalCopyCount;
    }
}
