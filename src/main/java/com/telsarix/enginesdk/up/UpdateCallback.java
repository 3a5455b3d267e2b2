package com.telsarix.enginesdk.up;

/**
 * Told the progress and the outcome of an engine update (Updater.update).
 */
public interface UpdateCallback {

    void onUpdateProgress(int percent, int step, int downCount, int totalDownCount, int copyCount, int totalCopyCount);

    void onComplete(int result, UpdateResult updateResult);

    void onCancel(int result, UpdateResult updateResult);

    void onError(int result, UpdateResult updateResult);
}
