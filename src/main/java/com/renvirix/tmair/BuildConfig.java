package com.renvirix.tmair;

public final class BuildConfig {
  // Fields from default config.
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final int VERSION_CODE = 98;
  public static final String VERSION_NAME = "3.1.1";
  // Fields from build type: release
  public static final String APPLICATION_ID = "com.renvirix.tmair";
}
