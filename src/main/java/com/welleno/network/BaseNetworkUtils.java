/*
 * Reports whether the device has a connected network and whether it is Wi-Fi, mobile or something
 * else, returning null for no connection.
 */
package com.welleno.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BaseNetworkUtils {
	public enum NetType {
		WIFI, MOBILE, OTHER
	}

	/** The type of the active connection, or null when there is none. */
	public static NetType getActiveNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not connected still counts as none.
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetType.WIFI;
		}
		// Any type other than Wi-Fi or mobile, such as Ethernet, reports OTHER.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetType.MOBILE : NetType.OTHER;
	}
}
