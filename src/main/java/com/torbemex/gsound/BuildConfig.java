package com.torbemex.gsound;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cyvotra.audiodynamics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "audiodynamics";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.2.35";
  public static final boolean ennableLog = false;
}
