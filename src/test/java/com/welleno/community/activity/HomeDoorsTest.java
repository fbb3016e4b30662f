/*
 * Checks the home tab after logging in: the estate name, the door pager, the news ticker, opening
 * a door and the home buttons. doors waits until the pager's adapter holds the expected number of
 * doors, and tapFirstDoor uses it to press the first page's open button. A door choice is kept in
 * the stored login user, so a newly built MainActivity shows the same page. Open attempts are
 * checked through the stub server's openRecords table.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.stubserver.StubServer;

import org.doubango.imsdroid.Screens.ScreenIdentity;
import org.doubango.imsdroid.Screens.ScreenNetwork;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The home tab (OpenDoorFragment): estate, doors, news ticker, opening a door, its buttons. */
public class HomeDoorsTest extends AppTest {

	/** The home page's door pager once it holds this many doors. */
	private static ViewPager doors(MainActivity main, int count) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_guide);
		// The adapter is set only once the doors have loaded, so the wait checks it for null
		// before reading its count.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == count);
		return pager;
	}

	private static void tapFirstDoor(MainActivity main) {
		// Every account these tests tap with sees two doors. Child 0 is the first page the pager
		// has laid out.
		doors(main, 2).getChildAt(0).findViewById(R.id.iv_btn).performClick();
	}

	@Test
	public void homeShowsTheEstateItsDoorsAndTheNewsAndRemembersTheDoor() {
		MainActivity main = logInToMain("13800000001", "123456").get();
		ViewPager pager = doors(main, 2);
		TextView news = (TextView) main.findViewById(R.id.newsmsg);
		// The news loads separately from the doors, so its text is awaited before it is compared.
		waitFor(() -> news.length() > 0);
		assertEquals("西湖花园", text(main, R.id.areaName));
		String pages = texts(pager);
		assertTrue(pages, pages.contains("西湖花园南大门") && pages.contains("1幢梯口机"));
		// Each news title is followed by three tabs, the last one included.
		assertEquals("西湖花园停水通知\t\t\t社区APP上线啦\t\t\t", news.getText().toString());

		// Turning the page stores the index as doorCurrent. A second MainActivity built from the
		// stored user opens on that same page.
		pager.setCurrentItem(1);
		assertEquals(Integer.valueOf(1), MyApp.getInstance().readLoginUser().getDoorCurrent());
		assertEquals(1, doors(Robolectric.buildActivity(MainActivity.class).setup().get(), 2).getCurrentItem());
	}

	@Test
	public void tappingADoorOpensIt() {
		tapFirstDoor(logInToMain("13800000001", "123456").get());
		waitForToast("开门成功");
		// The stub server logs every open request in openRecords. As the first record, it names
		// user 1 and equipment 1.
		JSONObject record = (JSONObject) StubServer.table("openRecords").get(0);
		assertEquals(1, record.getIntValue("userId"));
		assertEquals(1, record.getIntValue("equipmentId"));
	}

	@Test
	public void aDoorThatStaysShutOrARefusedRequestShowsFailure() {
		// the stored house is one the user only applied for: the server answers success without open
		logInToMain("13800000003", "123456").get();
		// The stored user is pointed at area 1, building 1, where this account only applied.
		// MainActivity is rebuilt so that it loads these doors.
		User user = MyApp.getInstance().readLoginUser();
		user.setAreaId(1);
		user.setBuildingId(1);
		MyApp.getInstance().saveUserInfo(user);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapFirstDoor(main);
		waitForToast("开门失败");
		// The server still logged the attempt, but with open false.
		assertFalse(((JSONObject) StubServer.table("openRecords").get(0)).getBooleanValue("open"));

		// success false (the session ended on the server): the same toast, not the server's text
		setToken("13800000003", "other");
		// The reset clears the earlier failure toast, so the next wait matches only a toast from
		// this second tap.
		ShadowToast.reset();
		tapFirstDoor(main);
		waitForToast("开门失败");
		// Still one record: the refused request logged nothing.
		assertEquals(1, StubServer.table("openRecords").size());
	}

	@Test
	public void homeButtonsOpenThePublishMenuTheHousesAndTheSipScreens() {
		MainActivity main = logInToMain("13800000001", "123456").get();
		// The two arrays are parallel, and button i must start screen i.
		int[] buttons = {R.id.button16, R.id.areaName, R.id.button10, R.id.button11};
		Class<?>[] screens = {PlayOutActivity.class, MyVerifyActivity.class, ScreenIdentity.class, ScreenNetwork.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertStarted(main, screens[i]);
		}
	}
}
