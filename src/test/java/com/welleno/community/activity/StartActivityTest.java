/*
 * Checks StartActivity's launch routing: a first launch shows a four-page guide whose last page
 * opens login, later launches go straight to login, and after a login they open MainActivity.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.welleno.community.AppTest;
import com.welleno.community.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTest {
	@Test
	public void firstLaunchShowsTheGuideWhoseLastPageOpensLoginThenLaterLaunchesSkipIt() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewPager pager = (ViewPager) start.findViewById(R.id.vp_guide);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		// The start button sits on the last guide page and is waited for until it is created and
		// shown.
		waitFor(() -> start.findViewById(R.id.toStartBtn) != null
				&& start.findViewById(R.id.toStartBtn).getVisibility() == View.VISIBLE
				&& start.findViewById(R.id.toStartBtn).isShown());
		start.findViewById(R.id.toStartBtn).performClick();
		assertTrue(start.isFinishing());
		next(start, LoginActivity.class);

		// The guide already seen on the first launch makes this launch finish at once and open
		// login.
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(again.isFinishing());
		next(again, LoginActivity.class);

		logIn("13800000001");
		// With a user logged in, launching opens MainActivity instead.
		StartActivity loggedIn = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertStarted(loggedIn, MainActivity.class);
	}
}
