package com.telsarix.enginesdk;

/**
 * Told when an asynchronous SDK task ends.
 */
public interface TaskObserver {

    /** @param result 0 on success, else a negative error */
    void done(int result);
}
