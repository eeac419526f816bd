package com.fenrelio.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenrelio.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1497;
  public static final String VERSION_NAME = "android-3.4.4.2";
  // Fields from build type: release
  public static final boolean DEVELOPER_TOOLS = false;
}
