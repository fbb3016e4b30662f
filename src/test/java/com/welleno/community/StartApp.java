package com.welleno.community;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's runner (not part of the test suite): opens the launcher activity, as the phone would,
 * against the server stand-in already running on the port the build names, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, launch).setup().get();
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("=== " + type.getSimpleName() + " ===");
		System.out.print(AppTest.texts(screen.getWindow().getDecorView()));
	}
}
