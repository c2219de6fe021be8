package org.lanvavo.college;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.lanvavo.college";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "华为";
  public static final int VERSION_CODE = 1010;
  public static final String VERSION_NAME = "1.0.1";
 // Fields from build type: release
  public static final String BUILD_TIME = "2019-04-15 13:32:26";
}
