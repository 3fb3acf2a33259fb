package com.application.mps;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.application.mps.vsports";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vsports";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "1.70";
  public static final String API_SERVER_1 = "http://api1.example";
  public static final String API_SERVER_2 = "http://api2.example";
  public static final String BRAND_NAME = "VSPORTS";
}
