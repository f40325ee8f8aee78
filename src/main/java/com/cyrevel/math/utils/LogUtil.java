/*
 * Writes verbose lines to android.util.Log, using the fixed TAG when no tag or a null tag is
 * given.
 */
package com.cyrevel.math.utils;

import android.util.Log;

/**
 * 日志工具: writes verbose lines through android.util.Log.
 */
public class LogUtil {
	private static final String TAG = "SchoolAdmission";

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag == null ? TAG : tag, String.valueOf(msg));
	}
}
