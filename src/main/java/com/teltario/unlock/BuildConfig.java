package com.teltario.unlock;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teltario.unlock";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fulldpi";
  public static final int VERSION_CODE = 1510000035;
  public static final String VERSION_NAME = "1.0.0.7_210127";
}
