package com.M2M.jashconsultancy;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.M2M.jashconsultancy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 421;
  public static final String VERSION_NAME = "4.2.1";
}
