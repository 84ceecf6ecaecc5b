package com.tortedor.emobility;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortedor.emobility";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brandedEnio";
  public static final int VERSION_CODE = 161;
  public static final String VERSION_NAME = "V1.1.23";
  // Field from the project's or project's parent's build file:
  public static final String AUTHORITY = "com.tortedor.emobility.provider";
  public static final boolean SHOW_BACKEND_OPTIONS = false;
  public static final int TIMEOUT_SECONDS = 60;
  public static final String DEFAULT_BACKEND = "LiveBackend";
  // Field from the variant build file:
  public static final boolean INTERNAL = Boolean.valueOf("false");
}
