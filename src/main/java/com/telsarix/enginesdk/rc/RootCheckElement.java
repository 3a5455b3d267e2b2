package com.telsarix.enginesdk.rc;

import android.content.Context;

import com.telsarix.enginesdk.RootChecker;

/**
 * What a root check covers: its scopes (RootChecker.CHECK_SCOPE, by default ROOTING | HOOKING), its options
 * (RootChecker.OPTION_*) and its repeat interval in seconds (0: once).
 */
public class RootCheckElement {
    private final Context context;
    private int checkScopes;
    private final int options;
    private final int interval;

    private RootCheckElement(Builder builder) {
        context = builder.context;
        checkScopes = builder.checkScopes;
        options = builder.options;
        interval = builder.interval;
    }

    public Context getContext() {
        return context;
    }

    public int getCheckScopes() {
        return checkScopes;
    }

    public int getOptions() {
        return options;
    }

    public int getInterval() {
        return interval;
    }

    public void addCheckScope(int scope) {
        checkScopes |= scope;
    }

    public void removeCheckScope(int scope) {
        checkScopes &= ~scope;
    }

    public static class Builder {
        private final Context context;
        private int checkScopes = RootChecker.CHECK_SCOPE.DEFAULT;
        private int options = RootChecker.OPTION_NONE;
        private int interval = 0;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Invalid context");
            }
            this.context = context;
        }

        public Builder setOptions(int options) {
            this.options = options;
            return this;
        }

        public RootCheckElement build() {
            return new RootCheckElement(this);
        }
    }
}
