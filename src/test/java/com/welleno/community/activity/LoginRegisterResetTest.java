/*
 * Drives the login, registration and password-reset screens through Robolectric against the
 * StubServer. The tests check toasts, the stored login user, SIP registration and the push client
 * id that the server records. Each test builds a fresh LoginActivity or RegisterActivity, types
 * into its fields, clicks, and then waits where the result depends on a server reply. The click
 * helper clears the toast shadow first, so a validation message can be read back at once.
 * resetForm is shared by both reset tests and leaves the code field for each of them to fill.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.stubserver.StubServer;

import org.doubango.imsdroid.Engine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class LoginRegisterResetTest extends AppTest {
	/** Clicks the view and returns the toast it shows at once. */
	private static String click(Activity a, int id) {
		// Without this reset, a click that shows no toast would return the toast from an earlier
		// step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static LoginActivity login() {
		// setup() runs create, start and resume, so the views exist and their listeners are
		// attached before any click.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void logInReachesMainAndPostsThePushClientId() {
		LoginActivity login = login();
		// This phone and password must log in, so the StubServer has to hold this user with
		// password 123456; the next test's wrong password relies on that.
		type(login, R.id.phone, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.loginBtn);
		// The activity finishes only after the server reply, so waiting on isFinishing keeps the
		// assertions below from running before the reply.
		waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertStarted(login, MainActivity.class);
		assertEquals("13800000001", MyApp.getInstance().readLoginUser().getPhone());
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		// The push client id must already be a 32-character value when login completes.
		assertEquals(32, Constants.CLIENT_ID.length());
		// The push token reaches the server separately from login, so the test polls this user's
		// record until it holds the id.
		waitFor(() -> Constants.CLIENT_ID.equals(StubServer.user("13800000001").getString("pushToken")));
	}

	@Test
	public void logInChecksTheFieldsAndShowsTheServersRefusals() {
		LoginActivity login = login();
		// Each click reports only the first failing check, in this order: empty phone, then
		// 12345678901 failing the format check, then an empty password.
		assertEquals("请输入手机号", click(login, R.id.loginBtn));
		type(login, R.id.phone, "12345678901");
		assertEquals("手机号码格式不正确", click(login, R.id.loginBtn));
		type(login, R.id.phone, "13800000001");
		assertEquals("密码不能为空", click(login, R.id.loginBtn));
		type(login, R.id.password, "654321");
		// A wrong password is refused by the server, so its toast arrives later and the login
		// screen must stay open.
		click(login, R.id.loginBtn);
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		// a refused push token update shows the server's info
		MyApp.getInstance().updatePushToken(1, "stale", "cid");
		waitForToast("登录已失效，请重新登录");
	}

	@Test
	public void registerThenProfileThenSkippingAuthenticationReachesMain() {
		LoginActivity login = login();
		click(login, R.id.registertv);
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.phone, "13900000009");
		// The code sent for the phone is read back from the StubServer. Registration codes are
		// looked up with type 0, and reset codes below with type 1.
		click(reg, R.id.testbtn);
		waitFor(() -> StubServer.lastCode("13900000009", 0) != null);
		type(reg, R.id.testcode, StubServer.lastCode("13900000009", 0));
		type(reg, R.id.password, "abcdef");
		click(reg, R.id.registerbtn);
		waitFor(reg::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The server keeps the password exactly as typed.
		assertEquals("abcdef", StubServer.user("13900000009").getString("password"));
		waitFor(() -> Constants.CLIENT_ID.equals(StubServer.user("13900000009").getString("pushToken")));
		PersonalEditActivity edit = next(reg, PersonalEditActivity.class);
		// niceName gets focus before typing, so a later focus change onto it cannot clear the
		// typed name, as the profile checks test shows happening.
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.niceName));
		type(edit, R.id.niceName, "新住户");
		click(edit, R.id.finishtv);
		waitFor(edit::isFinishing);
		assertEquals("新住户", StubServer.user("13900000009").getString("name"));
		SubmitAuthActivity auth = next(edit, SubmitAuthActivity.class);
		// The skip link must be visible on the authentication screen that follows the profile
		// step.
		assertEquals(View.VISIBLE, auth.findViewById(R.id.jumptv).getVisibility());
		click(auth, R.id.jumptv);
		assertStarted(auth, MainActivity.class);
	}

	@Test
	public void registerChecksInOrderAndLocksTheCodeButtonForAMinute() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Button code = (Button) reg.findViewById(R.id.testbtn);
		// An empty phone stops the code request before the button locks, so the button stays
		// enabled.
		assertEquals("请输入手机号", click(reg, R.id.testbtn));
		assertTrue(code.isEnabled());
		assertEquals("请输入手机号", click(reg, R.id.registerbtn));
		// Ten digits fail the format check. After that the order is: empty password, empty code,
		// then a password of 3 characters that is too short. Length is checked only once a code is
		// present.
		type(reg, R.id.phone, "1380000000");
		assertEquals("手机号码格式不正确", click(reg, R.id.registerbtn));
		type(reg, R.id.phone, "13900000009");
		assertEquals("密码不能为空", click(reg, R.id.registerbtn));
		type(reg, R.id.password, "abc");
		assertEquals("验证码不能为空", click(reg, R.id.registerbtn));
		type(reg, R.id.testcode, "123456");
		assertEquals("密码最低6位", click(reg, R.id.registerbtn));

		type(reg, R.id.phone, "13800000001");
		// This phone is already registered and the server refuses it, but the button is already
		// locked with a resend countdown label.
		click(reg, R.id.testbtn);
		waitForToast("该手机号已注册");
		assertFalse(code.isEnabled());
		assertTrue(code.getText().toString().startsWith("重新发送 "));
		// After 59 seconds of main-looper time the button is still locked, and after one more it
		// unlocks and shows its first label, so the lock lasts 60 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(code.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(code.isEnabled());
		assertEquals("验证", code.getText().toString());
	}

	/** The reset screen, opened from the login screen, with a code sent to the SIP user 13800000002 and the new password typed. */
	private ForgePwdActivity resetForm() {
		LoginActivity login = login();
		click(login, R.id.forgetpwd);
		ForgePwdActivity forget = next(login, ForgePwdActivity.class);
		type(forget, R.id.phone, "13800000002");
		click(forget, R.id.testbtn);
		// Waits for the type 1 code so that callers can read it from the StubServer.
		waitFor(() -> StubServer.lastCode("13800000002", 1) != null);
		type(forget, R.id.password, "654321");
		return forget;
	}

	@Test
	public void resetTheForgottenPasswordWithATypeOneCodeEndsOnMain() {
		ForgePwdActivity forget = resetForm();
		// A wrong code is refused by the server, and the form stays usable for the correct code
		// typed next.
		type(forget, R.id.testcode, "wrong");
		click(forget, R.id.registerbtn);
		waitForToast("验证码错误");
		type(forget, R.id.testcode, StubServer.lastCode("13800000002", 1));
		click(forget, R.id.registerbtn);
		waitFor(forget::isFinishing);
		assertEquals("找回成功", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", StubServer.user("13800000002").getString("password"));
		assertStarted(forget, MainActivity.class);
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		waitFor(() -> Constants.CLIENT_ID.equals(StubServer.user("13800000002").getString("pushToken")));
	}

	/** A SIP user's reset while the engine is still starting opens the main screen once, when it has started. */
	@Test
	public void aResetWhileTheEngineStartsOpensMainOnce() throws Exception {
		ForgePwdActivity forget = resetForm();
		type(forget, R.id.testcode, StubServer.lastCode("13800000002", 1));
		// Reflection clears the engine's private started flag, so the reset completes while the
		// engine counts as not yet started.
		Field started = Engine.class.getDeclaredField("started");
		started.setAccessible(true);
		started.setBoolean(Engine.getInstance(), false);
		click(forget, R.id.registerbtn);
		waitForToast("找回成功");
		// The reset succeeded, but the screen must wait for the engine before finishing.
		assertFalse(forget.isFinishing());
		// Starting the engine and draining the main looper runs the pending navigation to the main
		// screen.
		Engine.getInstance().start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(forget.isFinishing());
		assertStarted(forget, MainActivity.class);
		// No second activity was started, so the main screen opened exactly once.
		assertNull(shadowOf(forget).getNextStartedActivity());
	}
}
