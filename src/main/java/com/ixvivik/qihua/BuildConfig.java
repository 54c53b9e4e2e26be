package com.ixvivik.qihua;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixvivik.qihua.jnzxt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yxt";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "3.0.4.7";
  public static final String HUAWEI_PUSH_APP_ID = "YOUR_HUAWEI_PUSH_APP_ID";
  public static final int SYSTEM_TYPE = 0;
  public static final String VERSION = "3047";
  public static final boolean safeAuth = false;
}
