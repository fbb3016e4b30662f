package com.welleno.util;

import android.content.Context;

/** The app's first-time flag: true until the guide has been gone through. */
public class SharePreferenceUtils {
	private static final String NAME = "config";
	private static final String FIRST_TIME = "firstTime";

	public static void saveFirstTime(Context context, boolean firstTime) {
		// commit writes at once and blocks; its result is ignored.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(FIRST_TIME, firstTime).commit();
	}

	public static boolean isFirstTime(Context context) {
		// Defaults to true when nothing was ever saved.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(FIRST_TIME, true);
	}
}
