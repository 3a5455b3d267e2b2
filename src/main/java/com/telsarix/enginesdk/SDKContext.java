package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * What every engine module (root checker, updater) is: its files in the app's working directory, its state and
 * the load/unload life cycle.
 * <p>
 * State bits: 0x100 created (loadable), 0x200 loaded (runnable), 0x400 unloaded, 0x10000 locked (a state change
 * in progress), 0x1 settled.
 */
public abstract class SDKContext {
    static final String WORKING_DIR_OF_ENGINE = File.separator + "telsarix" + File.separator + "engine" + File.separator;

    private static final int STATE_LOCKED = 0x10000;
    private static final int STATE_CREATED = 0x100;
    private static final int STATE_RUNNABLE = 0x200;
    private static final int STATE_UNLOADED = 0x400;

    /** The module's working directory (ends with a separator). */
    protected final String LOCAL_WORKING_DIR;
    private final Context baseContext;
    private volatile int state = getDefaultState();

    protected SDKContext(Context context) {
        this.baseContext = context;
        this.LOCAL_WORKING_DIR = getWorkingDirectory(context);
    }

    public Context getBaseContext() {
        return baseContext;
    }

    static String getWorkingDirectory(Context context) {
        return context.getFilesDir() + WORKING_DIR_OF_ENGINE;
    }

    static String getWorkingExternalDirectory(Context context) {
        return Environment.getExternalStorageDirectory().getPath();
    }

    protected static String getDebugLogDirectory(Context context) {
        return getWorkingDirectory(context) + "log";
    }

    protected static String getCommnandLogDirectory(Context context) {
        return getWorkingDirectory(context) + "cmd";
    }

    protected static String getErrorHistoryDirectory(Context context) {
        return getWorkingDirectory(context) + "err" + File.separator;
    }

    /**
     * Places the module's files from the app's assets into the working directory: asset path -> file name
     * there (null: the asset's own name). A copy is refreshed when the asset is newer.
     *
     * @throws IOException when a file can't be placed (an asset the app does not have)
     */
    protected void initialize(Map<String, String> libs) throws IOException {
        File dir = new File(LOCAL_WORKING_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Failed mkdirs(" + LOCAL_WORKING_DIR + ")");
        }
        for (Map.Entry<String, String> lib : libs.entrySet()) {
            String asset = new File(lib.getKey()).getPath();
            File target = new File(dir, lib.getValue() != null ? lib.getValue() : new File(asset).getName());
            long modified = SDKMetaData.getLastModifiedTime(asset);
            if (!target.exists() || target.lastModified() < modified) {
                int ret = SDKUtils.copyFromAsset(baseContext, asset, target.getPath(), modified);
                if (ret != 0) {
                    throw new IOException("Cannot copy " + asset + " from assets (" + ret + ").");
                }
            }
        }
    }

    protected int getDefaultState() {
        return 0;
    }

    protected int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected void revertState(int state) {
        this.state = state;
    }

    protected boolean isLocked() {
        return (state & STATE_LOCKED) != 0;
    }

    protected boolean isRunnable() {
        return (state & STATE_RUNNABLE) != 0;
    }

    protected boolean isLoadable() {
        return !isLocked() && (state & (STATE_CREATED | STATE_UNLOADED)) != 0;
    }

    protected boolean isAlreadyUnloaded() {
        return (state & STATE_UNLOADED) != 0;
    }

    /** @throws UnsupportedOperationException when this API level is outside what the engine supports */
    protected void checkSupportedAPILevel() {
        int sdk = Build.VERSION.SDK_INT;
        int min = getMinSupportedAPILevel();
        int max = getMaxSupportedAPILevel();
        if ((min > 0 && sdk < min) || (max > 0 && sdk > max)) {
            throw new UnsupportedOperationException("Cannot support current api level, " + sdk + ".");
        }
    }

    protected abstract int load() throws com.telsarix.enginesdk.exception.PatchRequiredException;

    protected abstract int unload();

    protected abstract String getModuleName();

    protected abstract void setEngineInfo();

    protected abstract String getCommandHistoryPath();

    protected abstract String getCommandHistoryNativePath();

    public abstract Map<String, String> getVersionAll();

    public abstract boolean isEnginePatchable();

    public abstract int getMinSupportedAPILevel();

    public abstract int getMaxSupportedAPILevel();
}
