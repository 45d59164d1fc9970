package com.mimerio.adapp;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.mimerio.adapp";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String OAK = "YOUR_APP_KEY";
  public static final String UTSVersion = "39393631353339";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0.0";
}
