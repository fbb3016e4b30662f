/*
 * Checks the main screen's four tabs, the unread badge on the messages tab, and the home ticker
 * that jumps to messages. Fragments are looked up by a tag equal to their tab index. This lets
 * each switch check which fragment class is shown and that the tab just left is hidden rather than
 * removed.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.fragment.CloudFragment;
import com.welleno.community.fragment.MsgFragment;
import com.welleno.community.fragment.MyFragment;
import com.welleno.community.fragment.OpenDoorFragment;
import com.welleno.util.TabFragmentHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

public class MainTabsTest extends AppTest {
	private static Fragment tab(MainActivity main, int i) {
		return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
	}

	@Test
	public void fourTabsShowAndHideTheBadgeCountsUnreadAndTheTickerOpensMessages() {
		// A user has to be logged in before MainActivity is built.
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabFragmentHost host = (TabFragmentHost) main.findViewById(R.id.tabhost);
		// Robolectric's TabHost keeps the tab specs instead of adding their views to the TabWidget
		View badge = ((ShadowTabSpec) Shadow.extract(shadowOf(host).getSpecByTag("2"))).getIndicatorAsView()
				.findViewById(R.id.noreadImg);
		assertEquals(View.GONE, badge.getVisibility());
		// The home fragment is kept so the test can check later that the same instance returns.
		Fragment home = tab(main, 0);
		assertTrue(home instanceof OpenDoorFragment);
		Class<?>[] kinds = { CloudFragment.class, MsgFragment.class, MyFragment.class };
		// Tabs 1 to 3 are visited in order, so tab i - 1 is always the one just left.
		for (int i = 1; i < 4; i++) {
			host.setCurrentTab(i);
			assertSame(kinds[i - 1], tab(main, i).getClass());
			assertTrue(tab(main, i).isVisible());
			assertTrue(tab(main, i - 1).isHidden());
			if (i == 2) {
				// the messages page fetches the unread count (3 seeded) and the badge shows it
				waitFor(() -> badge.getVisibility() == View.VISIBLE);
				((ViewPager) tab(main, 2).getView().findViewById(R.id.pager)).setCurrentItem(1);
			}
		}
		// Returning to tab 0 must reuse the same home instance, which shows that tab fragments
		// survive switching.
		host.setCurrentTab(0);
		assertSame(home, tab(main, 0));
		assertTrue(home.isVisible());
		assertTrue(tab(main, 3).isHidden());

		TextView ticker = (TextView) home.getView().findViewById(R.id.newsmsg);
		waitFor(() -> ticker.getText().toString().contains("西湖花园停水通知"));
		ticker.performClick();
		// The ticker switches to tab 2 and puts its pager back on page 0, even though it was left
		// on page 1 above.
		assertEquals(2, host.getCurrentTab());
		assertTrue(tab(main, 2).isVisible());
		assertTrue(home.isHidden());
		assertEquals(0, ((ViewPager) tab(main, 2).getView().findViewById(R.id.pager)).getCurrentItem());
	}
}
