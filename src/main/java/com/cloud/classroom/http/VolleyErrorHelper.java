/*
 * Maps a Volley error's type to a user-facing Chinese message.
 */
package com.cloud.classroom.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a Volley error into a message for the user.
 */
public class VolleyErrorHelper {

	/**
	 * Timeouts, missing connections and server or auth failures each get their own text; any other
	 * type, or null, gets the generic network message.
	 */
	public static String getMessage(VolleyError error) {
		if (error instanceof TimeoutError) {
			return "网络连接超时,请稍后再试";
		} else if (error instanceof NoConnectionError) {
			return "网络连接失败,请检查网络设置";
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			return "服务器异常,请稍后再试";
		}
		return "网络异常,请稍后再试";
	}
}
