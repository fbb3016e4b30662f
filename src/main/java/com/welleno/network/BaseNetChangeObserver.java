package com.welleno.network;

/**
 * Told by BaseNetworkStateReceiver when the connection comes or goes.
 */
public class BaseNetChangeObserver {
	/**
	 * Empty defaults: a subclass overrides only the events it needs.
	 */
	public void onConnect(BaseNetworkUtils.NetType type) {
	}

	public void onDisconnect() {
	}
}
