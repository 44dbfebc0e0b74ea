package com.almero.app.skypen;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");
	public final static String APPLICATION_ID = "com.almero.app.skypen";
	public final static String BUILD_TYPE = "debug";
	public final static String FLAVOR = "arm";
	public final static int VERSION_CODE = 661;
	public final static String VERSION_NAME = "6.6.1";
}
