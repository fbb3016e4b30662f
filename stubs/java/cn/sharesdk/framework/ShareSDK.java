// Stand-in for ShareSDK (social share service): it contacts nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context ctx) {
	}
}
