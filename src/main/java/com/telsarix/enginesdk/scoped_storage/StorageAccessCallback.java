package com.telsarix.enginesdk.scoped_storage;

/**
 * Gets the file descriptors of the files a storage traversal opened, a batch at a time.
 */
public interface StorageAccessCallback {

    /**
     * @param fds the batch's descriptors (-1 for unused slots)
     * @return -100 to stop listing the current directory, else 0
     */
    int onAccess(int state, int[] fds);
}
