package com.xm.csee;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mobile.tontonsee";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Formal";
    public static final int VERSION_CODE = 48;
    public static final String VERSION_NAME = "1.3.18";

    public static final String COMPILE_DATE_TIME = "2018-08-226 05:20:19";

    public static final boolean IsOffice = true;
}
