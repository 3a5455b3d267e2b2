package com.selvetra.ks;

/**
 * Where KSNative loads its JNI library from. Empty: the library is loaded by name from the app's native
 * libraries. The system property "ks.jni.library" (set by the build for its runs) points it at a library file.
 */
public final class LibraryConfig {
    private LibraryConfig() {
    }

    public static String jniLibraryPath = System.getProperty("ks.jni.library", "");
}
