/*
 * Passes each connectivity broadcast to every observer in a static list, calling onConnect with
 * the current network type or onDisconnect when getActiveNetType finds none.
 */
package com.welleno.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the connectivity broadcast and tells the registered observers.
 */
public class BaseNetworkStateReceiver extends BroadcastReceiver {
	/**
	 * Static, so the observers are shared by every receiver instance and stay registered; nothing
	 * here removes them.
	 */
	private static final List<BaseNetChangeObserver> observers = new ArrayList<BaseNetChangeObserver>();

	public static void registerObserver(BaseNetChangeObserver observer) {
		// The same observer is not added twice, as judged by equals.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BaseNetworkUtils.NetType type = BaseNetworkUtils.getActiveNetType(context);
		// Loops over a copy, so an observer that registers another during its callback does not
		// break the loop.
		for (BaseNetChangeObserver observer : new ArrayList<BaseNetChangeObserver>(observers)) {
			// A null type from getActiveNetType means no connected network.
			if (type == null) {
				observer.onDisconnect();
			} else {
				observer.onConnect(type);
			}
		}
	}
}
