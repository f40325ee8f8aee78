package com.cloud.classroom.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the device's network connection.
 */
public class NetWorkHelper {

	public static boolean isNetworkAvailable(Context context) {
		return connectedNetwork(context) != null;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = connectedNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The active network when it is connected, else null. */
	private static NetworkInfo connectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}
}
