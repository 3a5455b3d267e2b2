package com.telsarix.enginesdk;

import android.os.Handler;

/**
 * Options of the SDK, given to SDKManager.initialize: the handler that the engine's app checks report to
 * (Message.what 2001 API hooking, 2002 app tampering, 2003 memory tampering; Message.obj an rc.AppCheck),
 * error reporting, and the memory tampering check with its interval in seconds.
 */
public class OptionElement {
    final Handler handler;
    final boolean useErrorReport;
    final boolean useMemCheck;
    final int memCheckIntervals;

    private OptionElement(Builder builder) {
        handler = builder.handler;
        useErrorReport = builder.useErrorReport;
        useMemCheck = builder.useMemCheck;
        memCheckIntervals = builder.memCheckIntervals;
    }

    public static class Builder {
        private Handler handler;
        private boolean useErrorReport;
        private boolean useMemCheck;
        private int memCheckIntervals;

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setUseErrorReport(boolean use) {
            this.useErrorReport = use;
            return this;
        }

        public Builder setUseMemCheck(boolean use) {
            this.useMemCheck = use;
            return this;
        }

        /** @throws IllegalArgumentException for an interval below 1 s */
        public Builder setMemCheckIntervals(int seconds) {
            if (seconds < 1) {
                throw new IllegalArgumentException("Invalid memory check interval: " + seconds);
            }
            this.memCheckIntervals = seconds;
            return this;
        }

        public OptionElement build() {
            return new OptionElement(this);
        }
    }
}
