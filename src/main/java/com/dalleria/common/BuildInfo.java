/*
 * Holds compile-time constants for this build: package name, release build type, flavor suffix,
 * version code and name, and a debuggable flag set to false.
 */
package com.dalleria.common;

public final class BuildInfo {
	@SuppressWarnings("nls")
	public static final String packageName = "com.dalleria.common";
	@SuppressWarnings("nls")
	public static final String buildType = "release";
	@SuppressWarnings("nls")
	public static final String flavorSuffix = "";
	public static final int versionCode = 1;
	@SuppressWarnings("nls")
	public static final String versionName = "1.0.32.0";
	public static final boolean debuggable = false;
}
