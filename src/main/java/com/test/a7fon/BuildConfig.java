package com.test.a7fon;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "puppies.pelvaFen";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.5.64";
  public static final int VERSION_CODE = 297;
}
