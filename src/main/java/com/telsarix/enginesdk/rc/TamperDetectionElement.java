package com.telsarix.enginesdk.rc;

import android.content.Context;

/**
 * The app a tamper detection request is for.
 */
public class TamperDetectionElement {
    private final Context context;

    private TamperDetectionElement(Builder builder) {
        this.context = builder.context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Invalid context");
            }
            this.context = context;
        }

        public TamperDetectionElement build() {
            return new TamperDetectionElement(this);
        }
    }
}
