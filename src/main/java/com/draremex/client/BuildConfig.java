package com.draremex.client;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "driver.grand";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SampleCity";
  public static final int VERSION_CODE = 2334121;
  public static final String VERSION_NAME = "2.33.51";
  public static final boolean isDev = false;
  public static final String POLITIC = "https://company.example/company/privacypolicy/";
  public static final String APPUPDATE = "http://company.example/app/";
  public static final String REGURL = null;
}
