/*
 * Holds static package-name and size values; each getter returns a fixed string literal and reads
 * no state.
 */
package com.dalmeria.apkinfo;

/**
 * Static APK package name and size values.
 */
public class ApkInfo {
	/**
	 * Not final, so any caller may reassign it; it starts empty.
	 */
	public static String APK_PACKAGE_NAME = "";

	public static final String getHanHuaInfo() {
        return "";
    }
	
    public static final String getIApkSize() {
        return "59211472";
    }

    public static final String getITotalSize() {
        return "334544225";
    }
}
