package com.belvatix.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvatix.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "belvatix";
  public static final int VERSION_CODE = 583;
  public static final String VERSION_NAME = "583";
}
