package com.inqbarna.citypass;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "entel";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";
  public final static String PACKAGE_NAME = "com.inqbarna.citypass.entel";
  public final static boolean IS_BAD_REBRAND = true;
  public final static boolean HAS_PBP = false;
  public final static boolean FORCE_FAKE_COORDINATES = true;
}
