package com.mimenix.fastcall;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.mimenix.fastcall";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0.0";
}
