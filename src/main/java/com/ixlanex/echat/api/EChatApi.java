/*
 * Holds process-wide static settings: the application context, options, debug and TTS flags, and
 * the version string. init stores the application context of whatever context is passed and sets
 * isInited.
 */
package com.ixlanex.echat.api;

import android.content.Context;

public class EChatApi {

	public final static String TAG = "echat-api";
	
	static boolean isInited = false;

	static Context appContext = null;

	static EChatOption appOption = null;
	
	/**
	 * 是否需要打印日志
	 */
	static boolean isNeddDegbug = false;
	
	static boolean isTtsOn = false;

	public static String VERSION_NAME = "1.5.2";

	/**
	 * 初始化echatApi
	 */
	public static void init(Context context) {
		// Reuses options from setOptions or an earlier init, and otherwise uses defaults.
		if (null != appOption) {
			init(context, appOption);
		} else {
			init(context, new EChatOption());
		}
	}

	/**
	 * 初始化echatApi
	 */
	public static void init(Context context, EChatOption echatOption) {
		// A null context leaves every field, including isInited, unchanged.
		if (null != context) {
			appContext = context.getApplicationContext();
			appOption = echatOption;
			isInited = true;
		}
	}
	
	/**
	 * Does not set isInited; the next one-argument init uses these options.
	 */
	public static void setOptions(EChatOption option) {
		appOption = option;
	}

	public static String getApiVersion() {
		return VERSION_NAME;
	}
	
	public static void setDebug(boolean isDebug) {
		isNeddDegbug = isDebug;
	}
	
	public static boolean isTtsOn() {
		return isTtsOn;
	}
	
	public static void setTtsOn(boolean isTtsOn) {
		EChatApi.isTtsOn = isTtsOn;
	}
}
