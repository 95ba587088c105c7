package com.galtatro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galtatro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "free";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "v60.0.0";
  public static final String proVersionAppId = "com.galtatro.pro";
  public static final String testdeviceid = "DB97112B6A7CB3F8F35C9A3DF046FFB1";
  public static final Boolean isFree = true;
  public static final Boolean isPaid = false;
}
