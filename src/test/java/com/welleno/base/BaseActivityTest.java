/*
 * Robolectric tests of behaviour shared by the app's activities. One checks which activity the
 * application reports as current once a second screen is destroyed and the first is resumed. The
 * other checks that closing the keyboard with nothing focused goes through, and how the amount
 * check treats bad input.
 */
package com.welleno.base;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welleno.community.activity.ForgePwdActivity;
import com.welleno.community.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	/** After the user goes back from a second screen, the network events go to the screen on top again. */
	@Test
	public void networkEventsGoToTheScreenBackOnTop() {
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		ActivityController<ForgePwdActivity> second = Robolectric.buildActivity(ForgePwdActivity.class).setup();
		first.pause().stop();
		second.pause().stop().destroy();
		// The second screen is destroyed while the first is stopped, so only the first screen's
		// restart and resume can make it current again.
		first.restart().start().resume();
		assertSame(first.get(), BaseApplication.getInstance().getCurrentActivity());
	}

	@Test
	public void closingTheKeyboardWithNothingFocusedAndAnAmountThatIsNoNumber() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.getWindow().getDecorView().clearFocus();
		login.closeSoftInput();
		// Both an empty amount and a non-numeric one count as zero and raise the given toast; the
		// last assertion reads that toast back as the latest one.
		assertTrue(login.isZeroInfo("", "请输入金额"));
		assertTrue(login.isZeroInfo("abc", "请输入金额"));
		assertTrue("请输入金额".equals(ShadowToast.getTextOfLatestToast()));
	}
}
