package com.dalleria.oms;

public final class BuildConfig {
  public static final String packageName = "com.dalleria.oms";
  public static final String versionName = "2.0.32.1";
  public static final int versionCode = 1;
  public static final String buildType = "release";
  public static final String gitHash = "712398c";
  public static final boolean debuggable = false;
  public static final String defaultAssetsDir = "defaultAssets";
}
