package com.torbetia.alexandrov.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.detect.vsbkzapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Detective";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "2.6.2";
}
