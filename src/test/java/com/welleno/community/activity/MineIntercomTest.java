/*
 * Exercises intercom calls started from the mine tab. Picking a door unit, a room or the
 * management centre must open the call screen with an audio-video call to that row's SIP address.
 * A row without a SIP account must give a toast and start nothing. The tests also check that the
 * SIP identity and network screens show what login configured, that failed monitor-list refreshes
 * end, and that cameras are listed. rows and tap build each row with getView directly, and called
 * reads the next started intent together with the SIP service's current call.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.sdk.ui.ResourceListActivity;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.stubserver.StubServer;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.doubango.imsdroid.Engine;
import org.doubango.imsdroid.Screens.ScreenAV;
import org.doubango.imsdroid.Screens.ScreenIdentity;
import org.doubango.imsdroid.Screens.ScreenNetwork;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Calling door units, rooms and the management centre; the SIP screens; the estate's cameras. */
public class MineIntercomTest extends AppTest {

	private static Activity mine(String phone) {
		// The phone number selects a seeded user; these users differ in house, units and SIP
		// account.
		return MineProfileTest.openMine(phone, "123456").get();
	}

	private static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Row texts are appended one after another; the expected strings show that each row's text
		// ends with a newline.
		for (int i = 0; i < a.getCount(); i++) out.append(texts(a.getView(i, null, list)));
		return out.toString();
	}

	private static void tap(AdapterView<?> list, int i) {
		// Position and id are both i, and the row view is a fresh one not attached to the list.
		list.performItemClick(((ListAdapter) list.getAdapter()).getView(i, null, list), i, i);
	}

	/** The SIP address the stand-in's current call goes to, once the call screen was opened. */
	private static String called() {
		// This takes the application's next started intent, so each call check uses up one intent.
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScreenAV.class.getName(), screen.getComponent().getClassName());
		assertEquals(NgnMediaType.AudioVideo, Engine.getInstance().getSipService().getCallMediaType());
		return Engine.getInstance().getSipService().getCallRemoteParty();
	}

	@Test
	public void aDoorUnitOfTheUsersBuildingIsCalled() {
		Activity main = mine("13800000001");
		main.findViewById(R.id.monitor).performClick();
		ChooseTiKouJiActivity units = next(main, ChooseTiKouJiActivity.class);
		ListView list = (ListView) units.findViewById(R.id.listlv);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("1幢梯口机\n", rows(list));
		tap(list, 0);
		assertEquals("sip:9101@sip.stub.test", called());
	}

	@Test
	public void noUnitsOrAUnitWithoutSipAccount() {
		Activity main = mine("13800000004");
		main.findViewById(R.id.monitor).performClick();
		next(main, ChooseTiKouJiActivity.class);
		// This user has no door units, so the chooser only shows a toast.
		waitForToast("没有梯口机数据");

		// The table is edited while holding the StubServer lock.
		synchronized (StubServer.lock()) {
			// The added unit has an empty sipact. It belongs to the building of user 13800000003,
			// who then sees two rows, and tapping the new row cannot start a call.
			StubServer.table("equipments").add(JSONObject.parseObject(
					"{\"id\":7,\"areaId\":2,\"buildingId\":3,\"name\":\"A座后门\",\"pic\":\"\",\"sipact\":\"\"}"));
		}
		main = mine("13800000003");
		main.findViewById(R.id.monitor).performClick();
		ListView list = (ListView) next(main, ChooseTiKouJiActivity.class).findViewById(R.id.listlv);
		waitFor(() -> list.getAdapter().getCount() == 2);
		tap(list, 1);
		assertEquals("未发现设备，无法启动呼叫！", ShadowToast.getTextOfLatestToast());
		// No call screen was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aFailedOrRefusedRefreshOfTheMonitorListEnds() {
		mine("13800000001");
		MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
		PullToRefreshListView v = (PullToRefreshListView) monitor.findViewById(R.id.listlv);
		// Waits until more than one row has loaded before starting refreshes.
		waitFor(() -> v.getRefreshableView().getAdapter().getCount() > 1);
		// With this path marked broken, the refresh must still end, showing the network error
		// toast.
		StubServer.broken.add("/api/equipment/get-list");
		refreshEndsWith(v, "获取首页数据失败，请检查网络");
		StubServer.broken.clear();
		// Once the server holds a new token for the user, the app's old token is refused, and the
		// refresh ends with the session-expired toast.
		setToken("13800000001", "renewed");
		refreshEndsWith(v, "登录已失效，请重新登录");
	}

	@Test
	public void aRoomOfABuildingAndTheManagementCentreAreCalled() {
		Activity main = mine("13800000001");
		main.findViewById(R.id.callout).performClick();
		ChooseCallRomActivity choose = next(main, ChooseCallRomActivity.class);
		ListView buildings = (ListView) choose.findViewById(R.id.listlv);
		waitFor(() -> buildings.getAdapter().getCount() > 0);
		// The management centre is row 0, listed before the buildings.
		assertEquals("管理中心\n1幢\n2幢\n", rows(buildings));

		tap(buildings, 1);
		CallRoomActivity rooms = next(choose, CallRoomActivity.class);
		AdapterView<?> grid = (AdapterView<?>) rooms.findViewById(R.id.listgv);
		waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals("101室\n102室\n", rows(grid));
		// Room 102 has no SIP account, so it only toasts; room 101 then calls 1001.
		tap(grid, 1);
		assertEquals("未发现设备，无法启动呼叫！", ShadowToast.getTextOfLatestToast());
		tap(grid, 0);
		assertEquals("sip:1001@sip.stub.test", called());

		// The same chooser serves the centre. Row 0 lists the estate's door units instead of
		// rooms.
		tap(buildings, 0);
		CallRoomActivity centre = next(choose, CallRoomActivity.class);
		AdapterView<?> units = (AdapterView<?>) centre.findViewById(R.id.listgv);
		waitFor(() -> units.getAdapter().getCount() > 0);
		assertEquals("西湖花园南大门\n1幢梯口机\n2幢梯口机\n", rows(units));
		tap(units, 0);
		assertEquals("sip:9001@sip.stub.test", called());
	}

	@Test
	public void theSipScreensShowWhatTheLoginWrote() {
		Activity main = mine("13800000001");
		main.findViewById(R.id.button10).performClick();
		// Collects every label shown on the identity screen, so the assertion can search one
		// string.
		String identity = texts(next(main, ScreenIdentity.class).findViewById(android.R.id.content));
		assertTrue(identity, identity.contains("sip:1001@sip.stub.test") && identity.contains("私有标识(IMPI): 1001")
				&& identity.contains("域(Realm): sip.stub.test") && identity.contains("密码: *****"));
		main.findViewById(R.id.button11).performClick();
		String network = texts(next(main, ScreenNetwork.class).findViewById(android.R.id.content));
		assertTrue(network, network.contains("代理服务器: sip.stub.test") && network.contains("代理端口: 5060")
				&& network.contains("传输方式: UDP"));
		// The STUN server and port are read from the engine's configuration service.
		assertEquals("stun.stub.test", Engine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NATT_STUN_SERVER, null));
		assertEquals("3478", Engine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NATT_STUN_PORT, null));
	}

	@Test
	public void theEstatesCamerasAreListedAfterLoggingInToTheVideoPlatform() {
		Activity main = mine("13800000001");
		main.findViewById(R.id.jiankou).performClick();
		// The camera list opens only after the video platform login finishes, so the test waits
		// for a started activity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ResourceListActivity cameras = next(main, ResourceListActivity.class);
		assertEquals("video.stub.test 大门\nvideo.stub.test 停车场\nvideo.stub.test 电梯厅\nvideo.stub.test 周界\n",
				rows(cameras.getListView()));
		// The video platform account is passed to the camera list as an intent extra.
		assertEquals("zhangsan", cameras.getIntent().getStringExtra("monitorAct"));

		Activity other = mine("13800000003");
		other.findViewById(R.id.jiankou).performClick();
		// This user's estate has no cameras, so the test expects a toast and no started screen.
		waitForToast("该小区还未放开监控");
		assertNull(shadowOf(other).getNextStartedActivity());
	}
}
