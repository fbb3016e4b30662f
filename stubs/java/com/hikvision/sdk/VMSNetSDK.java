// Stand-in for Hikvision's VMSNetSDK (video platform client): it contacts nothing.
package com.hikvision.sdk;

import android.app.Application;

public class VMSNetSDK {
	private static VMSNetSDK instance;
	private Application application;

	public static void init(Application application) {
		getInstance().application = application;
	}

	public static synchronized VMSNetSDK getInstance() {
		if (instance == null) {
			instance = new VMSNetSDK();
		}
		return instance;
	}
}
