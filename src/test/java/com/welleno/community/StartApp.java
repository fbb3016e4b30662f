package com.welleno.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welleno.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's runner (not part of the test suite): starts the server stand-in on the port the build names,
 * opens the launcher activity against it, as the phone would, prints what the screen shows and stops the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// This uses the same port and default as the test base.
		StubServer server = StubServer.start(Integer.getInteger("welleno.port", 18089));
		try {
			show();
		} finally {
			server.stop();
		}
	}

	private static void show() throws Exception {
		// The launch intent is null when the package has no launcher activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(type, launch).setup().get();
		// Nothing counts the pending requests here, so the looper just runs for a fixed 2 s.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("=== " + type.getSimpleName() + " ===");
		print(screen.getWindow().getDecorView(), "");
	}

	/** Each shown view with an id or a text, indented by depth: its id's name and its text. */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		// Only ids in the app's package (top byte 0x7f) are named; other ids print without a name.
		String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Each level is indented by two spaces.
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
