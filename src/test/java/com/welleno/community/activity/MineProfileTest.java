/*
 * Covers the mine tab and the screens it opens: settings, profile editing, avatar upload, password
 * change, call transfer and log out. Each test logs in through openMine, which switches to tab 3
 * and idles the looper so the tab's views exist. Settings is then opened from that tab, and
 * sub-screens are reached by clicking and taking the started activity. Server-side effects are
 * checked in StubServer records and local effects through the stored login user. Several tests
 * change static StubServer state and restore it.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.main.MyApp;
import com.welleno.stubserver.StubServer;
import com.welleno.util.TabFragmentHost;

import org.doubango.imsdroid.Engine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.ImagePagerActivity;

/** The "mine" tab, settings, profile, avatar, password, call transfer and log out. */
public class MineProfileTest extends AppTest {


	/** Logs in and shows the "mine" tab. */
	static ActivityController<MainActivity> openMine(String phone, String password) {
		// Returns the controller rather than the activity, so a test can pause and resume the main
		// screen.
		ActivityController<MainActivity> main = logInToMain(phone, password);
		showMine(main.get());
		return main;
	}

	private static void showMine(MainActivity main) {
		((TabFragmentHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		// Fragment transactions run later on the main looper, so it is idled before the tab's
		// views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PersonalSettingActivity openSettings(Activity main) {
		main.findViewById(R.id.goSettingRe).performClick();
		return next(main, PersonalSettingActivity.class);
	}

	@Test
	public void mineTabShowsTheStoredUserAndEveryEntryNeedsALoginUser() {
		ActivityController<MainActivity> main = openMine("13800000001", "123456");
		assertEquals("张三", text(main.get(), R.id.name));
		main.get().findViewById(R.id.headIv).performClick();
		// With no avatar stored, tapping the head shows a toast instead of opening the viewer.
		assertEquals("您还未上传头像哦~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		// the home page's button0 clears the stored user before the tab is first shown
		MainActivity other = logInToMain("13800000002", "123456").get();
		other.findViewById(R.id.button0).performClick();
		showMine(other);
		// Every entry on the tab checks for a stored user first, and without one it only toasts.
		for (int id : new int[] { R.id.headIv, R.id.goSettingRe, R.id.circlela, R.id.mybillLa, R.id.myFamilyLa,
				R.id.myhelp, R.id.mymarket, R.id.myshare, R.id.callout, R.id.jiankou, R.id.bird, R.id.monitor }) {
			ShadowToast.reset();
			other.findViewById(id).performClick();
			assertEquals("您还未登陆，请先登录...", ShadowToast.getTextOfLatestToast());
		}
		// None of the entries started an activity.
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void settingsShowTheProfileSipStateAndDefaultCallTransfer() {
		PersonalSettingActivity settings = openSettings(openMine("13800000001", "123456").get());
		// The call transfer label fills in after a server reply, so the other fields are asserted
		// only after waiting for it.
		waitFor(() -> text(settings, R.id.call_transfer).equals("张三(业主)"));
		assertEquals("张三(张三)", text(settings, R.id.name));
		assertEquals("13800000001", text(settings, R.id.phone));
		assertEquals("西湖花园 1幢 101", text(settings, R.id.house));
		assertEquals("已认证", text(settings, R.id.verify));
		assertEquals("在线", text(settings, R.id.sipstate));
		assertEquals("1.1.8", text(settings, R.id.tcVersion));
	}

	@Test
	public void settingsOfAUserWithoutHouseOrSipAccount() {
		// This user has no house and no SIP account, so settings shows the placeholder house, no
		// verification and an offline SIP state.
		PersonalSettingActivity settings = openSettings(openMine("13800000004", "123456").get());
		assertEquals("请选择", text(settings, R.id.house));
		assertEquals("未认证", text(settings, R.id.verify));
		assertEquals("掉线", text(settings, R.id.sipstate));
		// The call transfer row is hidden for this user.
		assertEquals(View.GONE, settings.findViewById(R.id.call_transfer_linLyaout).getVisibility());
	}

	@Test
	public void editingTheProfileSavesItOnTheServerAndLocally() {
		PersonalSettingActivity settings = openSettings(openMine("13800000001", "123456").get());
		settings.findViewById(R.id.goPersonalEdit).performClick();
		PersonalEditActivity edit = next(settings, PersonalEditActivity.class);
		// The registration time comes from the stored user record.
		assertEquals("2024-03-01 09:00:00", text(edit, R.id.registerTime));
		((EditText) edit.findViewById(R.id.niceName)).setText("小张");
		((EditText) edit.findViewById(R.id.qq)).setText("123456");
		((EditText) edit.findViewById(R.id.email)).setText("xz@example.com");
		edit.findViewById(R.id.finishtv).performClick();
		waitForToast("保存成功！");
		assertTrue(edit.isFinishing());
		assertEquals("小张", StubServer.user("13800000001").getString("name"));
		assertEquals("xz@example.com", StubServer.user("13800000001").getString("email"));
		// The new name is saved in the local login user as well as on the server.
		assertEquals("小张", MyApp.getInstance().readLoginUser().getName());
	}

	@Test
	public void profileChecksRunInOrderAndSendNothing() {
		PersonalSettingActivity settings = openSettings(openMine("13800000001", "123456").get());
		settings.findViewById(R.id.goPersonalEdit).performClick();
		PersonalEditActivity edit = next(settings, PersonalEditActivity.class);
		// Focus starts on the real name field, so the requestFocus below changes focus onto
		// niceName.
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.realName));
		EditText nick = (EditText) edit.findViewById(R.id.niceName);
		nick.setText("唐巢用户");
		nick.requestFocus();
		// Gaining focus cleared niceName while it held that text, so the first check sees an empty
		// nickname.
		assertEquals("", nick.getText().toString());
		((EditText) edit.findViewById(R.id.email)).setText("bad-mail");
		((EditText) edit.findViewById(R.id.qq)).setText("01");
		// Each step fixes the field named in its first entry and expects the next failing check's
		// toast. This pins the order as empty nickname, email, QQ, then nickname length. The long
		// nickname has 13 characters, one over the limit of 12.
		String[][] steps = { { null, "昵称不能为空" }, { "niceName", "邮箱格式不对" }, { "email", "QQ格式不对" },
				{ "qq", "昵称不能超过12个字符" } };
		for (String[] step : steps) {
			if ("niceName".equals(step[0])) nick.setText("一二三四五六七八九十一二三");
			if ("email".equals(step[0])) ((EditText) edit.findViewById(R.id.email)).setText("a@example.com");
			if ("qq".equals(step[0])) ((EditText) edit.findViewById(R.id.qq)).setText("123456");
			edit.findViewById(R.id.finishtv).performClick();
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		// Nothing was saved: after idling, the screen is still open and the server name is
		// unchanged.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(edit.isFinishing());
		assertEquals("张三", StubServer.user("13800000001").getString("name"));
	}

	/** Taps the avatar on the settings screen and picks the dialog's item; answers the started intent. */
	private static Intent pickAvatar(PersonalSettingActivity settings, int item) {
		settings.findViewById(R.id.headImg).performClick();
		// Item 0 starts the camera and item 1 the gallery, as the actions asserted below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void aPhotoFromTheCameraBecomesTheAvatar() throws Exception {
		ActivityController<MainActivity> main = openMine("13800000001", "123456");
		PersonalSettingActivity settings = openSettings(main.get());
		Intent camera = pickAvatar(settings, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A JPEG is written to the camera's output path before the result comes back, as a real
		// camera would do.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
		// The upload finishes asynchronously, and the stored user's pic becomes non-empty once it
		// is done.
		waitFor(() -> !MyApp.getInstance().readLoginUser().getPic().isEmpty());
		String pic = MyApp.getInstance().readLoginUser().getPic();
		assertEquals(pic, StubServer.user("13800000001").getString("pic"));

		// Pausing and resuming the main screen makes the mine tab pick up the new picture.
		main.pause().resume();
		main.get().findViewById(R.id.headIv).performClick();
		Intent viewer = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		ArrayList<String> urls = viewer.getStringArrayListExtra("image_urls");
		// The viewer URL contains the stored picture name followed by '@'.
		assertTrue(urls.get(0).contains(pic + "@"));
	}

	@Test
	public void aPictureTooBigOrMissingIsNotUploaded() throws Exception {
		PersonalSettingActivity settings = openSettings(openMine("13800000001", "123456").get());
		// This first pick only checks the action; a second pick is started for the result.
		assertEquals(Intent.ACTION_PICK, pickAvatar(settings, 1).getAction());
		Intent gallery = pickAvatar(settings, 1);
		File missing = new File(settings.getCacheDir(), "none.jpg");
		// A file that does not exist fails at once with the retry toast, before any upload.
		shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(missing)));
		assertEquals("图片上传失败，请重试！", ShadowToast.getTextOfLatestToast());

		// maxUploadBytes is static, so the finally block restores it for later tests even if the
		// wait fails.
		int max = StubServer.maxUploadBytes;
		StubServer.maxUploadBytes = 10;
		try {
			gallery = pickAvatar(settings, 1);
			File big = jpeg(new File(settings.getCacheDir(), "big.jpg"));
			shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
			waitForToast("图片太大无法上传~");
		} finally {
			StubServer.maxUploadBytes = max;
		}
		Intent camera = pickAvatar(settings, 0);
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).createNewFile(); // the camera's empty file
		// A cancelled camera result with an empty file must upload nothing.
		shadowOf(settings).receiveResult(camera, Activity.RESULT_CANCELED, null);
		Thread.sleep(1000); // an upload runs on a thread of its own
		waitFor(() -> true);
		// The user's pic on the server stays the empty string.
		assertEquals("", StubServer.user("13800000001").getString("pic"));
	}

	private static ModifyPwdActivity openModifyPwd() {
		PersonalSettingActivity settings = openSettings(openMine("13800000001", "123456").get());
		settings.findViewById(R.id.pwdla).performClick();
		return next(settings, ModifyPwdActivity.class);
	}

	private static void submitPwd(ModifyPwdActivity pwd, String old, String neu, String again) {
		((EditText) pwd.findViewById(R.id.oldPwd)).setText(old);
		((EditText) pwd.findViewById(R.id.newPwd)).setText(neu);
		((EditText) pwd.findViewById(R.id.reNewPwd)).setText(again);
		// The submit button is reached by position, as the last child of the layout's root view.
		ViewGroup root = (ViewGroup) ((ViewGroup) pwd.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(root.getChildCount() - 1).performClick();
	}

	@Test
	public void changingThePasswordMakesTheNewOneLogIn() {
		ModifyPwdActivity pwd = openModifyPwd();
		submitPwd(pwd, "123456", "654321", "654321");
		waitForToast("修改成功");
		assertTrue(pwd.isFinishing());
		assertEquals("654321", StubServer.user("13800000001").getString("password"));
		// Logging in again with the new password reaches the mine tab.
		assertEquals("张三", text(openMine("13800000001", "654321").get(), R.id.name));
	}

	@Test
	public void passwordChecksAndAWrongOldPassword() {
		ModifyPwdActivity pwd = openModifyPwd();
		// The cases follow the check order: empty old password, empty new one, a mismatch (65432
		// against 654321) reported before length, then a matching 5-character password that fails
		// the 6-character minimum.
		String[][] cases = { { "", "654321", "654321", "旧密码不能为空" }, { "123456", "", "", "新密码不能为空" },
				{ "123456", "65432", "654321", "两次密码不一致" }, { "123456", "65432", "65432", "密码最低6位" } };
		for (String[] c : cases) {
			submitPwd(pwd, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		submitPwd(pwd, "111111", "654321", "654321");
		waitForToast("原密码错误");
		assertFalse(pwd.isFinishing());
		// A wrong old password is refused by the server, and the stored password stays 123456.
		assertEquals("123456", StubServer.user("13800000001").getString("password"));
	}

	@Test
	public void choosingACallTransferNumberShowsItInTheSettings() {
		PersonalSettingActivity settings = openSettings(openMine("13800000001", "123456").get());
		settings.findViewById(R.id.call_transfer_linLyaout).performClick();
		Intent started = shadowOf(settings).getNextStartedActivity();
		// The transfer screen is built from the intent settings started, so it receives the same
		// extras.
		CallTransferActivity transfer = Robolectric.buildActivity(CallTransferActivity.class, started).setup().get();
		ListView list = (ListView) transfer.findViewById(R.id.listlv);
		waitFor(() -> list.getAdapter().getCount() == 2);
		View li = list.getAdapter().getView(1, null, list);
		assertEquals("李四\n亲戚\n", texts(li));
		// Picking row 1 sets that contact as the transfer target on the server, and the screen
		// then finishes.
		list.performItemClick(li, 1, 1);
		waitFor(transfer::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The two activities were built separately, so the transfer's result code and intent are
		// handed back to settings by hand.
		shadowOf(settings).receiveResult(started, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
		assertEquals("李四(亲戚)", text(settings, R.id.call_transfer));
		synchronized (StubServer.lock()) {
			// Afterwards only row 1 of authentics is the default, and row 0 has been cleared.
			assertEquals(1, StubServer.table("authentics").getJSONObject(1).getIntValue("dialDefault"));
			assertEquals(0, StubServer.table("authentics").getJSONObject(0).getIntValue("dialDefault"));
		}
	}

	@Test
	public void loggingOutClearsTheUserUnregistersSipAndOpensLoginWithThePhone() {
		ActivityController<MainActivity> main = openMine("13800000001", "123456");
		PersonalSettingActivity settings = openSettings(main.get());
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		settings.findViewById(R.id.logoutbtn).performClick();
		// Idling runs the log-out work queued on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(MyApp.getInstance().readLoginUser());
		assertFalse(Engine.getInstance().getSipService().isRegistered());
		assertTrue(settings.isFinishing());
		assertTrue(main.get().isFinishing());
		LoginActivity login = next(settings, LoginActivity.class);
		// The login screen opens with the logged-out phone already filled in.
		assertEquals("13800000001", text(login, R.id.phone));
	}
}
