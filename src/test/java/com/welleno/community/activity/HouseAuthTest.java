/*
 * Covers the house screens: the houses list, the applications list and the picker flow that
 * submits a house authentication. The helpers are shared. rows and row read pull-to-refresh lists
 * past their header row, and FamilyMembersTest uses them too. pick waits for a picker's rows and
 * taps one. relation and returnResult run a screen started for a result by hand and pass its
 * result back, because Robolectric does not run those screens itself. submit resets toasts so that
 * each submission is judged by its own message. The server's authentics table starts with four
 * rows, so a new row is always at index 4.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.community.pojo.UserRoomItem;
import com.welleno.stubserver.StubServer;
import com.welleno.util.TabFragmentHost;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.doubango.imsdroid.Engine;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** My houses, my applications, and a house authentication through the city/estate/building/room pickers. */
public class HouseAuthTest extends AppTest {
	/** The list of a pull-to-refresh screen once it holds this many rows (the loading header is row 0). */
	static ListView rows(Activity a, int count) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.listlv)).getRefreshableView();
		// count + 1 because the loading header takes position 0.
		waitFor(() -> lv.getAdapter().getCount() == count + 1);
		return lv;
	}

	static String row(ListView lv, int i) {
		// As the expected strings show, the row's texts come back one per line, each ending in a
		// newline.
		return texts(lv.getAdapter().getView(i + 1, null, lv));
	}

	/** Waits for the picker list's rows and taps one. */
	private static void pick(Activity a, int id, int count, int i) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		waitFor(() -> list.getAdapter().getCount() == count);
		// The tap passes the adapter's own view for row i, with i as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Picks the relation on the ChooseActivity that chooseRelative opens and hands it back. */
	private static void relation(SubmitAuthActivity auth, int i) {
		auth.findViewById(R.id.chooseRelative).performClick();
		IntentForResult relPick = shadowOf(auth).getNextStartedActivityForResult();
		ChooseActivity relations = Robolectric.buildActivity(ChooseActivity.class, relPick.intent).setup().get();
		// The relation list has four entries. Index 0 is the owner, as relativetv later shows, and
		// index 1 is a relative.
		pick(relations, R.id.listlv, 4, i);
		returnResult(auth, relPick, relations);
	}

	private static void submit(SubmitAuthActivity auth, String toast) {
		// An earlier toast with the same text would satisfy the wait at once, so toasts are
		// cleared before the tap.
		ShadowToast.reset();
		auth.findViewById(R.id.submitbtn).performClick();
		waitForToast(toast);
	}

	/** Hands the result the finished activity set to the one that started it for a result. */
	private static void returnResult(Activity from, IntentForResult started, Activity done) {
		shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void myHousesSwitchTheDefaultRoomSavingTheUserAndSettingUpSip() {
		// The stub server runs on its own thread, so its table is changed under its lock. The
		// added row, id 5, is an approved authentication of room 6 for user 3 that is not yet the
		// default.
		synchronized (StubServer.lock()) {
			StubServer.table("authentics").add(JSON.parseObject("{\"id\":5,\"userId\":3,\"roomId\":6,\"relative\":1,\"phone\":\"13800000003\","
					+ "\"state\":1,\"isDefault\":0,\"dialDefault\":0,\"createtime\":\"2024-05-01 10:00:00\"}"));
		}
		MainActivity main = logInToMain("13800000003", "123456").get();
		main.findViewById(R.id.areaName).performClick();
		MyVerifyActivity houses = next(main, MyVerifyActivity.class);
		// Opened from the home estate name, the houses list hides the add-house entry.
		assertEquals(View.GONE, houses.findViewById(R.id.addHouseRe).getVisibility());
		ListView lv = rows(houses, 2);
		assertEquals("西湖花园 2幢 101\n已认证\n", row(lv, 0));
		assertEquals("钱江公寓 A座 101\n已认证\n", row(lv, 1));

		// Position 1 is data row 0, the room just added, so the result carries authentication id 5
		// and the stored user moves to room 6.
		lv.performItemClick(null, 1, 0);
		waitForToast("更换默认房产成功！");
		assertTrue(houses.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(houses).getResultCode());
		assertEquals(5, ((UserRoomItem) shadowOf(houses).getResultIntent().getSerializableExtra("userRoomItem")).getId());
		User user = MyApp.getInstance().readLoginUser();
		assertEquals(6, user.getRoomId());
		assertEquals("西湖花园", user.getAreaName());
		// Index 4 is the added row, which the server has now marked default.
		assertEquals(1, ((JSONObject) StubServer.table("authentics").get(4)).getIntValue("isDefault"));
		// Switching rooms reconfigures the SIP identity for the new room and registers it again.
		assertEquals("sip:1003@sip.stub.test", Engine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPU, null));
		assertTrue(Engine.getInstance().getSipService().isRegistered());
	}

	@Test
	public void aFailedHouseSwitchKeepsSipAndAFailedRefreshEnds() {
		MainActivity main = logInToMain("13800000001", "123456").get();
		main.findViewById(R.id.areaName).performClick();
		MyVerifyActivity houses = next(main, MyVerifyActivity.class);
		ListView lv = rows(houses, 1);
		PullToRefreshListView v = (PullToRefreshListView) houses.findViewById(R.id.listlv);
		// A pull that succeeds leaves the list no longer refreshing.
		drag(v, true);
		assertFalse(refreshing(v));
		StubServer.broken.add("/api/authentic/authenticted-list");
		refreshEndsWith(v, "获取我的房产失败，请检查网络");

		// The list path is still broken as well. With the switch path failing too, the screen
		// stays open and the SIP registration already in place survives.
		StubServer.broken.add("/api/authentic/change-default-room");
		lv.performItemClick(null, 1, 0);
		waitForToast("更换默认房产失败，请检查网络");
		assertFalse(houses.isFinishing());
		assertTrue(Engine.getInstance().getSipService().isRegistered());
	}

	@Test
	public void myApplicationsListEveryAuthenticationAndOfferToAddOne() {
		MainActivity main = logInToMain("13800000003", "123456").get();
		((TabFragmentHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		// The fourth tab's fragment builds its views later, so the wait comes before the click.
		waitFor(() -> main.findViewById(R.id.goSettingRe) != null);
		main.findViewById(R.id.goSettingRe).performClick();
		PersonalSettingActivity settings = next(main, PersonalSettingActivity.class);
		settings.findViewById(R.id.chooseVerifyBottom).performClick();
		MyVerifyActivity applications = next(settings, MyVerifyActivity.class);
		ListView lv = rows(applications, 2);
		assertEquals("西湖花园 1幢 201\n审核中\n", row(lv, 0));
		assertEquals("钱江公寓 A座 101\n已认证\n", row(lv, 1));
		// Tapping the pending application leaves the SIP registration as it was.
		lv.performItemClick(null, 1, 0);
		assertTrue(Engine.getInstance().getSipService().isRegistered());

		applications.findViewById(R.id.addHouseRe).performClick();
		IntentForResult add = shadowOf(applications).getNextStartedActivityForResult();
		assertEquals(SubmitAuthActivity.class.getName(), add.intent.getComponent().getClassName());
		// 0x000a is the request code the applications list uses to add a house.
		assertEquals(0x000a, add.requestCode);
	}

	@Test
	public void anOwnerAuthenticatesARoomPickedOnThePickersAndIsApprovedAtOnce() throws Exception {
		// This account has no houses, so the applications list is opened directly with type 1 and
		// loads empty.
		logIn("13800000004");
		MyVerifyActivity applications = Robolectric.buildActivity(MyVerifyActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		rows(applications, 0);
		applications.findViewById(R.id.addHouseRe).performClick();
		IntentForResult add = shadowOf(applications).getNextStartedActivityForResult();
		// The controller is kept so that the intent RoomListActivity sends back can later reach
		// this very instance.
		ActivityController<SubmitAuthActivity> ctl = Robolectric.buildActivity(SubmitAuthActivity.class, add.intent).setup();
		SubmitAuthActivity auth = ctl.get();

		auth.findViewById(R.id.chooseHouse).performClick();
		ChooseCityAreaActivity city = next(auth, ChooseCityAreaActivity.class);
		pick(city, R.id.arealistlv, 2, 0);
		ChooseAreaActivity estate = next(city, ChooseAreaActivity.class);
		pick(estate, R.id.arealistlv, 2, 0);
		ChooseActivity building = next(estate, ChooseActivity.class);
		// Building index 1 is the second building, which has room 101 on the first floor and 201
		// on the second.
		pick(building, R.id.listlv, 2, 1);
		RoomListActivity rooms = next(building, RoomListActivity.class);
		AdapterView<?> grid = (AdapterView<?>) rooms.findViewById(R.id.listgv);
		waitFor(() -> grid.getAdapter().getCount() == 1 && texts(grid.getAdapter().getView(0, null, grid)).equals("101室\n"));
		rooms.findViewById(R.id.floorChoose).performClick();
		// The floor picker is run by hand. Choosing index 1, the second floor, reloads the room
		// grid with 201.
		IntentForResult floorPick = shadowOf(rooms).getNextStartedActivityForResult();
		ChooseActivity floors = Robolectric.buildActivity(ChooseActivity.class, floorPick.intent).setup().get();
		pick(floors, R.id.listlv, 2, 1);
		returnResult(rooms, floorPick, floors);
		assertEquals("2楼", text(rooms, R.id.floortv));
		waitFor(() -> grid.getAdapter().getCount() == 1 && texts(grid.getAdapter().getView(0, null, grid)).equals("201室\n"));
		pick(rooms, R.id.listgv, 1, 0);
		// RoomListActivity goes back with a plain start: singleTask brings this same screen to the front
		Intent back = shadowOf(rooms).getNextStartedActivity();
		assertEquals(SubmitAuthActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, auth.getPackageManager()
				.getActivityInfo(new ComponentName(auth, SubmitAuthActivity.class), 0).launchMode);
		// Pausing, delivering the intent and resuming reproduces how a singleTask activity that is
		// already running receives a new start.
		ctl.pause().newIntent(back).resume();
		assertEquals("杭州 西湖花园 2幢 201室", text(auth, R.id.housetv));

		relation(auth, 0);
		assertEquals("业主", text(auth, R.id.relativetv));

		type(auth, R.id.phone, "13800000004");
		auth.findViewById(R.id.gettest).performClick();
		waitFor(() -> !auth.findViewById(R.id.gettest).isEnabled());
		// lastCode returns the code the stub server issued to this phone, and the button's
		// disabling shows that the request went out.
		type(auth, R.id.testcode, StubServer.lastCode("13800000004", 2));
		// The queue is cleared so that the null check covers only what the submission starts.
		shadowOf(auth).clearNextStartedActivities();
		submit(auth, "认证通过");
		assertTrue(auth.isFinishing());
		// The owner is approved at once and the screen just finishes, with no move to the main
		// screen.
		assertNull(shadowOf(auth).getNextStartedActivity());
		// The new row is user 4's authentication of room 7, already approved.
		JSONObject row = (JSONObject) StubServer.table("authentics").get(4);
		assertEquals(4, row.getIntValue("userId"));
		assertEquals(7, row.getIntValue("roomId"));
		assertEquals(1, row.getIntValue("state"));

		// called directly: Robolectric keys request codes by intent filter, and RoomListActivity's plain start replaced this one
		applications.onActivityResult(add.requestCode, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		// After the reload, the newly authenticated room is the only row.
		assertTrue(row(rows(applications, 1), 0).startsWith("西湖花园 2幢 201室\n"));
	}

	@Test
	public void submittingChecksInOrderAndOthersWaitForTheAdministrator() {
		logIn("13800000004");
		SubmitAuthActivity auth = Robolectric.buildActivity(SubmitAuthActivity.class, new Intent().putExtra("type", 1)).setup().get();
		// Opened with type 1, the screen shows jumptv.
		assertEquals(View.VISIBLE, auth.findViewById(R.id.jumptv).getVisibility());
		// Each submission fails on the first empty or wrong field, in this order: phone, code,
		// relation, owner phone, room, code match.
		submit(auth, "请输入手机号");
		type(auth, R.id.phone, "13800000001");
		submit(auth, "验证码不能为空");
		type(auth, R.id.testcode, "000000");
		submit(auth, "请选择与业主关系");
		relation(auth, 0);
		// The owner relation is refused while the phone differs from the logged-in account's.
		submit(auth, "只有业主账号登录才能认证业主房产");
		type(auth, R.id.phone, "13800000004");
		submit(auth, "请选择房号");
		SubmitAuthActivity.areaId = 1; // as the pickers set them
		SubmitAuthActivity.roomId = 7;
		// The room now passes, and the made-up code is the next thing rejected.
		submit(auth, "验证码错误");

		// a relative's authentication waits; submitted from the onboarding (type 1), it goes on to the main screen
		relation(auth, 1);
		shadowOf(auth).clearNextStartedActivities();
		auth.findViewById(R.id.gettest).performClick();
		waitFor(() -> !auth.findViewById(R.id.gettest).isEnabled());
		type(auth, R.id.testcode, StubServer.lastCode("13800000004", 2));
		submit(auth, "提交成功，请等待管理员审核");
		assertStarted(auth, MainActivity.class);
		JSONObject row = (JSONObject) StubServer.table("authentics").get(4);
		assertEquals(7, row.getIntValue("roomId"));
		// State 0 marks the row as pending, with relative 1 as chosen.
		assertEquals(0, row.getIntValue("state"));
		assertEquals(1, row.getIntValue("relative"));
	}
}
