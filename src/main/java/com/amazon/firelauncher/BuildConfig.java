package com.amazon.firelauncher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final int LAUNCHER_RELEASE = 91;
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "1.3.240805.0_91012510";
  public static final String APPLICATION_ID = "com.amazon.firelauncher";
  public static final String BUILD_TYPE = "release";
  public static final String E2E_USER_ACCOUNT_CREDS = null;
  public static final int VERSION_CODE = 91012510;
}
