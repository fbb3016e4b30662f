/*
 * Robolectric tests of MainActivity's messages tab, checked against rows held by StubServer. The
 * tab's fragment holds a pager with the news list on page 0 and the notices list on page 1. Each
 * test calls msgTab first: it logs in, stores the unread count on the saved user, builds the
 * activity and selects tab 2. The other helpers then reach the pager, a page's pull list, its row
 * titles and the tab's unread mark, and NoticeFragmentTest reuses them. Tests change server tables
 * under StubServer's lock before msgTab, so the first load already sees the change.
 */
package com.welleno.community.fragment.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.activity.MainActivity;
import com.welleno.community.activity.NewsDetailActivity;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Message;
import com.welleno.community.pojo.News;
import com.welleno.community.pojo.User;
import com.welleno.stubserver.StubServer;
import com.welleno.util.TabFragmentHost;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class NewsFragmentTest extends AppTest {
	/** Logs the user in with the unread count the login answer carries and opens the messages tab; the main screen's controller. */
	static ActivityController<MainActivity> msgTab(String phone, int unread) {
		User u = logIn(phone);
		// Set before the activity is built so it starts from this count; the server may replace it
		// later, as a start of 0 that becomes 1 in NoticeFragmentTest shows.
		u.setNoReadMsgCount(unread);
		MyApp.getInstance().saveUserInfo(u);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		host(main.get()).setCurrentTab(2);
		return main;
	}

	static TabFragmentHost host(MainActivity main) {
		return (TabFragmentHost) main.findViewById(R.id.tabhost);
	}

	static ViewPager pager(MainActivity main) {
		return (ViewPager) main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.pager);
	}

	static PullToRefreshListView list(MainActivity main, int page) {
		View v = ((FragmentStatePagerAdapter) pager(main).getAdapter()).getItem(page).getView();
		// A null answer means the page's fragment has no view yet, so wait conditions poll for it
		// instead of failing.
		return v == null ? null : (PullToRefreshListView) v.findViewById(R.id.listlv);
	}

	/** Titles of the rows shown (after the pull header), once the page shows some and no answer is awaited. */
	static List<String> titles(MainActivity main, int page) {
		// More than one item means at least one row besides the header. An empty page stays at 1
		// and never passes this wait, so the empty-page test reads the empty view instead.
		waitFor(() -> list(main, page) != null && list(main, page).getRefreshableView().getCount() > 1);
		ListView lv = list(main, page).getRefreshableView();
		List<String> out = new ArrayList<>();
		for (int i = 1; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			// Anything that is not a News is cast to Message, so a row of a third type would throw
			// ClassCastException.
			out.add(o instanceof News ? ((News) o).getTitle() : ((Message) o).getTitle());
		}
		return out;
	}

	/** The unread mark on the messages tab's indicator. */
	static View badge(MainActivity main) {
		return shadowOf(shadowOf(host(main)).getSpecByTag("2")).getIndicatorAsView().findViewById(R.id.noreadImg);
	}

	@Test
	public void tickerOnHomeOpensTheMessagesTabOnItsNewsPage() {
		MainActivity main = msgTab("13800000001", 4).get();
		ViewPager pager = pager(main);
		assertEquals("公告\n消息\n", texts(main.getSupportFragmentManager().findFragmentByTag("2").getView().findViewById(R.id.pagerSlidingTabStrip)));
		// Leaving the pager on page 1 before going home means the tap must also move the pager
		// back to page 0, not only switch the tab.
		pager.setCurrentItem(1);
		host(main).setCurrentTab(0);
		View ticker = main.findViewById(R.id.newsmsg);
		waitFor(() -> ticker.hasOnClickListeners());
		ticker.performClick();
		assertEquals(2, host(main).getCurrentTab());
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void newsListPagesAndOpeningAnUnreadItemLowersTheBadgeOnce() throws Exception {
		// Twelve news rows with ids 101 to 112, created 08:01 to 08:12, each with user 2 in
		// readBy.
		synchronized (StubServer.lock()) {
			for (int k = 1; k <= 12; k++) {
				StubServer.table("news").add(new JSONObject().fluentPut("id", 100 + k).fluentPut("areaId", 0).fluentPut("title", "公告" + k)
						.fluentPut("content", "<p>内容" + k + "</p>").fluentPut("createtime", String.format("2024-05-01 08:%02d:00", k))
						.fluentPut("readBy", new JSONArray().fluentAdd(2)));
			}
			StubServer.table("news").getJSONObject(0).getJSONArray("readBy").add(2);
			StubServer.table("messages").getJSONObject(4).put("isRead", 1);
		}
		ActivityController<MainActivity> shown = msgTab("13800000002", 1);
		MainActivity main = shown.get();
		List<String> want = new ArrayList<>();
		// Newest first: 公告12 down to 公告1, then the two rows the table already held, 14 rows in
		// all.
		for (int k = 12; k >= 1; k--) want.add("公告" + k);
		want.add("西湖花园停水通知");
		want.add("社区APP上线啦");
		assertEquals(want.subList(0, 10), titles(main, 0));
		// Pulling up loads the next page; 15 items is the header plus all 14 rows.
		pullAction(list(main, 0), true);
		waitFor(() -> list(main, 0).getRefreshableView().getCount() == 15);
		assertEquals(want, titles(main, 0));

		waitFor(() -> badge(main).getVisibility() == View.VISIBLE);
		ListView lv = list(main, 0).getRefreshableView();
		for (int n = 0; n < 2; n++) {
			// Position 13 is the thirteenth row, 西湖花园停水通知, whose detail is expected to open with
			// id 2.
			lv.performItemClick(null, 13, 13);
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(2, started.getIntExtra("id", 0));
			assertEquals(2, started.getIntExtra("userId", 0));
			// The count starts at 1 from msgTab and is 0 after the first open. The second pass
			// over the same row checks that it stays 0 and the badge stays hidden, so an item
			// lowers the count only once.
			assertEquals(0, MyApp.getInstance().readLoginUser().getNoReadMsgCount());
			assertEquals(View.GONE, badge(main).getVisibility());
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		shown.pause().resume(); // back: the first page again
		// 11 items is the header plus one page of 10 rows, so the list went back to its first
		// page.
		waitFor(() -> list(main, 0).getRefreshableView().getCount() == 11);
	}

	@Test
	public void aFailedNewsRefreshEnds() throws Exception {
		MainActivity main = msgTab("13800000001", 3).get();
		titles(main, 0);
		// Adding the news-list path to broken is what makes the refresh below end in the failure
		// toast.
		StubServer.broken.add("/api/news/news-list");
		pullAction(list(main, 0), false);
		waitForToast("获取资讯失败，请检查网络");
		// The pull indicator must be reset after a failed request too.
		assertFalse(refreshing(list(main, 0)));
	}

	@Test
	public void noNewsShowsTheEmptyPage() {
		synchronized (StubServer.lock()) {
			StubServer.table("news").clear();
		}
		MainActivity main = msgTab("13800000001", 3).get();
		waitFor(() -> list(main, 0) != null && ((View) list(main, 0).getParent()).findViewById(R.id.nocontent).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, ((View) list(main, 0).getParent()).findViewById(R.id.imageView).getVisibility());
	}
}
