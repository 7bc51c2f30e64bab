package com.teltario.commonres;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.teltario.commonres";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fulldpi";
  public static final int VERSION_CODE = 1580012000;
  public static final String VERSION_NAME = "8.0.12.0_201225";
}
