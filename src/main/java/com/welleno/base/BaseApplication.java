/*
 * Application object that keeps a static instance for getInstance and installs the uncaught
 * exception handler. It registers a network observer whose connect and disconnect events are
 * forwarded to the activity last registered by BaseActivity. getInstance throws until onCreate has
 * run.
 */
package com.welleno.base;

import android.app.Application;

import com.welleno.network.BaseNetChangeObserver;
import com.welleno.network.BaseNetworkStateReceiver;
import com.welleno.network.BaseNetworkUtils;

/**
 * APP Application
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	private boolean networkAvailable;
	private BaseActivity currentActivity;
	private BaseNetChangeObserver netChangeObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that getInstance works for the code that follows.
		instance = this;
		BaseUncaughtExceptionHandler uncaughtExceptionHandler = BaseUncaughtExceptionHandler
				.getInstance();
		uncaughtExceptionHandler.init(getApplicationContext());

		// Each event first runs the observer's own handling, then reaches this class's onConnect
		// or onDisconnect.
		netChangeObserver = new BaseNetChangeObserver() {

			@Override
			public void onConnect(BaseNetworkUtils.NetType type) {
				super.onConnect(type);
				BaseApplication.this.onConnect(type);
			}

			@Override
			public void onDisconnect() {
				super.onDisconnect();
				BaseApplication.this.onDisconnect();
			}

		};
		BaseNetworkStateReceiver.registerObserver(netChangeObserver);
	}

	public void onConnect(BaseNetworkUtils.NetType type) {
		networkAvailable = true;
		// Null until the first BaseActivity registers itself in onCreate.
		if (currentActivity != null) {
			currentActivity.onConnect(type);
		}
	}

	public void onDisconnect() {
		networkAvailable = false;
		if (currentActivity != null) {
			currentActivity.onDisconnect();
		}
	}

	public static BaseApplication getInstance() {
		if (instance == null) {
			// Called before onCreate, or when the manifest does not use this class as the
			// application.
			throw new RuntimeException("BaseApplication cannot registered!");
		}
		return instance;
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(BaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}
}
