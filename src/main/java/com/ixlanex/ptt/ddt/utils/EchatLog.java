/*
 * Holds a fixed log level of 2 and an info-log method that takes a message.
 */
package com.ixlanex.ptt.ddt.utils;

import android.text.TextUtils;

public class EchatLog {

	public static final int LOG_LEVEL = 2;

	public static void infoLog(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
	}
}
