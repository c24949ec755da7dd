package edu.garvotor.d1ma3;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "edu.garvotor.d1ma3";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 186;
    public static final String VERSION_NAME = "3.9";
}
