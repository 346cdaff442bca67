package ru.dalviza.sotalcloud;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nar.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nar";
  public static final int VERSION_CODE = 2038;
  public static final String VERSION_NAME = "1.2.38";
  public static final int DefaultServerStyleNum = 1;
  public static final String RECEIVER_APPLICATION_ID = "YOUR_CAST_RECEIVER_APP_ID";
  public static final boolean UseOperstorServerStyle = Boolean.parseBoolean("false");
  public static final String default_available_language_list = "en,az,ru";
}
