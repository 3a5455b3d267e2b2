package com.telsarix.enginesdk;

import android.content.Context;

/**
 * The operations the licence allows, as flag bits (16 root checks, 32 tamper detection service, 64 remote
 * checks only, ...). Nothing is allowed until a licence check sets the flags.
 */
class SDKOperationManager {
    private static final SDKOperationManager INSTANCE = new SDKOperationManager();

    private volatile int flags;

    static SDKOperationManager getInstance() {
        return INSTANCE;
    }

    boolean isAllowedOperation(int operation) {
        return (flags & operation) == operation;
    }

    void setOperationFlag(Context context, int flag) {
        flags = flag;
    }

    /** An add-on licence turns these operations on. */
    void enable(Context context, int flag) {
        flags |= flag;
    }

    /** An expired add-on licence turns these operations off. */
    void disable(Context context, int flag) {
        flags &= ~flag;
    }
}
