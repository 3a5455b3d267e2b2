package com.telsarix.enginesdk;

/**
 * Logs the start and the outcome of one SDK command (module 2 root checker, 3 updater; a user call or the
 * callback that ends it).
 */
public class SDKCommandLog {
    private final int module;
    private final boolean callback;
    private final int command;

    public SDKCommandLog(int module, boolean callback, int command) {
        this.module = module;
        this.callback = callback;
        this.command = command;
    }

    private String name() {
        return "module " + module + (callback ? " callback " : " command ") + command;
    }

    public void printStart() {
        SDKLogger.normalLog("CMD", name() + " start");
    }

    public void printDone(int result) {
        SDKLogger.normalLog("CMD", name() + " done, result: " + result);
    }

    public void printThrowable(Throwable t) {
        SDKLogger.normalLog("CMD", name() + " error, " + t);
    }
}
