package com.zenvotra.estudent;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zenvotra.estudent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 44;
  public static final String VERSION_NAME = "3.0.4.0";
  public static final String APP_V = "  3.0.4  ";
  public static final String APP_DEV_INFO = "2021-09-28 r";
  public static final boolean IS_LIVE = true;
  public static final int CHANNEL_VERSION = 3;
}
