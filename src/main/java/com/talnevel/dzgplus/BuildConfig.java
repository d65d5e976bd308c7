package com.talnevel.dzgplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.talnevel.klehb";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "hostTestKlehb";
    public static final int VERSION_CODE = 102;
    public static final String VERSION_NAME = "1.0.2";
    // Fields from build type: debug
    public static final boolean LOG_DEBUG = true;
    // Fields from product flavor: hostTest
    public static final String FLAVOR_host = "hostTest";
    public static final String HOST_URL = "192.168.31.232";
    public static final String HOST_MALL_URL = "mall-pre.example";
    public static final int PORT = -1;
    public static final String ODAN_NAME = "klhb";
    public static final boolean ENCRYPTION = false;
    // Fields from product flavor: klehb
    public static final String FLAVOR_oem = "klehb";
}
