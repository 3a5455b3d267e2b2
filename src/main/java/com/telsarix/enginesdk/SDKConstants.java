package com.telsarix.enginesdk;

/**
 * Where each ABI's native libraries stand in an APK.
 */
class SDKConstants {
    static final String ABI_LIB_ARM32 = "lib/armeabi";
    static final String ABI_LIB_ARM64 = "lib/arm64-v8a";
    static final String ABI_LIB_X86 = "lib/x86";
}
