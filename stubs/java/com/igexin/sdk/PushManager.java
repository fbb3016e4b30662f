// Stand-in for getui's PushManager (push notification service): it contacts nothing; on initialize it hands
// the app a generated client id the way the SDK does, by a broadcast to the app's receiver.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/** Sends action GET_CLIENTID with a new "clientid" to "com.igexin.sdk.action.<appid>" (the package stands for the appid). */
	public void initialize(Context context) {
		String pkg = context.getPackageName();
		Intent intent = new Intent("com.igexin.sdk.action." + pkg).setPackage(pkg)
				.putExtra("action", PushConsts.GET_CLIENTID)
				.putExtra("clientid", UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent, "getui.permission.GetuiService." + pkg);
	}
}
