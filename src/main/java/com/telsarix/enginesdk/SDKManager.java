package com.telsarix.enginesdk;

import android.content.Context;

import com.telsarix.enginesdk.exception.PatchRequiredException;
import com.telsarix.enginesdk.up.EngineManagerWrapper;

import org.json.JSONException;

import java.io.IOException;

/**
 * The SDK's entry: initialize() checks the licence (through the updater, Updater.setContext) and sets the SDK
 * up; getEngine() then hands out the engine modules (2 root checker, 3 updater), loading them on first use.
 */
public class SDKManager {
    public static final int ENGINE_ROOT_CHECKER = 2;
    public static final int ENGINE_UPDATER = 3;

    private static volatile SDKManager INSTANCE;

    private final Context context;
    private final OptionElement option;

    private SDKManager(Context context, OptionElement option) {
        this.context = context;
        this.option = option;
    }

    /**
     * @throws IllegalArgumentException an empty licence, or one the updater rejects
     * @throws IOException              the engine files can't be placed, or the licence check failed
     * @throws SDKVerify.IntegrityException the engine files fail their signature check
     * @throws InstantiationException   the updater engine can't be loaded
     * @throws PatchRequiredException   the updater must be patched first
     */
    public static void initialize(Context context, String license, OptionElement option) throws SDKVerify.IntegrityException,
            PatchRequiredException, IOException, InstantiationException, JSONException {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        synchronized (SDKManager.class) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            OptionElement options = option != null ? option : new OptionElement.Builder().build();
            AHLOHAClient.enabled = options.useErrorReport;
            MetadataManager.initialize(app);
            SDKVerify.initialize(app, EngineManagerWrapper.getCurrentABI());
            Updater.setContext(app, license);
            MMSVManager.initialize(Updater.getInstance());
            TDSManager.initialize(Updater.getInstance());
            INSTANCE = new SDKManager(app, options);
        }
    }

    /** null until initialize() has succeeded */
    public static SDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalArgumentException for an engine this SDK does not have
     */
    public SDKContext getEngine(int engine) throws PatchRequiredException, SDKVerify.IntegrityException, IOException,
            InstantiationException, JSONException {
        switch (engine) {
            case ENGINE_ROOT_CHECKER:
                RootChecker.setContext(context);
                return RootChecker.getInstance();
            case ENGINE_UPDATER:
                return Updater.getInstance();
            default:
                throw new IllegalArgumentException("Unsupported engine: " + engine);
        }
    }

    /**
     * Unloads every loaded engine off the caller's thread; {@code observer} gets 0 when all are unloaded, else
     * the first failure.
     */
    public void unloadAll(final TaskObserver observer) {
        new PendingTaskThread().execute(null, new PendingTaskThread.TaskRunnable() {
            @Override
            public int execute() {
                int ret = 0;
                RootChecker rootChecker = RootChecker.getInstance();
                if (rootChecker != null) {
                    ret = rootChecker.unload();
                }
                Updater updater = Updater.getInstance();
                if (updater != null) {
                    int up = updater.unload();
                    ret = ret != 0 ? ret : up;
                }
                return ret;
            }

            @Override
            public void done(int result) {
                if (result == 0) {
                    INSTANCE = null;
                }
                if (observer != null) {
                    observer.done(result);
                }
            }
        }, null);
    }
}
