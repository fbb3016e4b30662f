/*
 * Robolectric tests of the notices page (pager page 1) of the messages tab, built on
 * NewsFragmentTest's helpers for logging in, finding the list and reading titles. Each test seeds
 * StubServer's messages table under its lock before msgTab. It then pulls or taps rows and checks
 * the unread count on the saved login user, the tab badge and the screen each row starts. tap
 * clicks by title and hands back the next started intent, which assertOpens checks for screen
 * class and id extra.
 */
package com.welleno.community.fragment.msg;

import static com.welleno.community.fragment.msg.NewsFragmentTest.badge;
import static com.welleno.community.fragment.msg.NewsFragmentTest.msgTab;
import static com.welleno.community.fragment.msg.NewsFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.activity.BillsActivity;
import com.welleno.community.activity.CircleDetailActivity;
import com.welleno.community.activity.CircleNoteDetailActivity;
import com.welleno.community.activity.HelpDetailActivity;
import com.welleno.community.activity.MainActivity;
import com.welleno.community.activity.MarketDetailActivity;
import com.welleno.community.activity.PickupDetailActivity;
import com.welleno.community.activity.ShareDetailActivity;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Message;
import com.welleno.stubserver.StubServer;

import org.junit.Test;

import java.util.Arrays;

public class NoticeFragmentTest extends AppTest {
	private static int unread() {
		return MyApp.getInstance().readLoginUser().getNoReadMsgCount();
	}

	/** Taps the row with this title and answers what it started (null for none). */
	private static Intent tap(MainActivity main, String title) {
		ListView lv = NewsFragmentTest.list(main, 1).getRefreshableView();
		for (int i = 1; i < lv.getCount(); i++) {
			// Every row with this title is clicked. With no match nothing is clicked, and the
			// answer is an earlier start not yet taken, or null.
			if (title.equals(((Message) lv.getItemAtPosition(i)).getTitle())) {
				lv.performItemClick(null, i, i);
			}
		}
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertOpens(Intent started, Class<?> type, int id) {
		assertEquals(type.getName(), started.getComponent().getClassName());
		assertEquals(id, started.getIntExtra("id", 0));
	}

	@Test
	public void noticesListWithTheUnreadCountFedFromTheServer() throws Exception {
		MainActivity main = msgTab("13800000004", 0).get();
		assertEquals(View.GONE, badge(main).getVisibility());
		// msgTab set 0, so a count of 1 and a visible badge can only come from the server's
		// answer, even though the list is empty.
		waitFor(() -> NewsFragmentTest.list(main, 1) != null && unread() == 1 && badge(main).getVisibility() == View.VISIBLE);
		View page = (View) NewsFragmentTest.list(main, 1).getParent();
		waitFor(() -> page.findViewById(R.id.nocontent).getVisibility() == View.VISIBLE);

		synchronized (StubServer.lock()) {
			// An unread type 7 row for user 4. After a pull-down refresh it is the only row, and
			// the count rises to 2.
			StubServer.table("messages").add(new JSONObject().fluentPut("id", 50).fluentPut("userId", 4).fluentPut("type", 7).fluentPut("referId", 1)
					.fluentPut("title", "您有新的物业费账单").fluentPut("content", "您有新的物业费账单").fluentPut("isRead", 0).fluentPut("createtime", "2024-05-01 08:00:00"));
		}
		pullAction(NewsFragmentTest.list(main, 1), false);
		waitFor(() -> unread() == 2);
		assertEquals(Arrays.asList("您有新的物业费账单"), titles(main, 1));

	}

	@Test
	public void noticesPageOnPullUpAndAFailedOrRefusedRefreshEnds() throws Exception {
		synchronized (StubServer.lock()) {
			// Twelve read notices for user 1, created on the 1st to the 12th, so none of them
			// changes the unread count.
			for (int k = 1; k <= 12; k++) {
				StubServer.table("messages").add(new JSONObject().fluentPut("id", 100 + k).fluentPut("userId", 1).fluentPut("type", 5).fluentPut("referId", 1)
						.fluentPut("title", "通知" + k).fluentPut("content", "").fluentPut("isRead", 1).fluentPut("createtime", String.format("2024-05-%02d 08:00:00", k)));
			}
		}
		MainActivity main = msgTab("13800000001", 3).get();
		assertEquals(10, titles(main, 1).size());
		pullAction(NewsFragmentTest.list(main, 1), true);
		// 16 is the 12 seeded rows plus the 4 the table already held for this user.
		waitFor(() -> titles(main, 1).size() == 16);
		// Newest first: positions 10 and 11 are the two oldest seeded notices, followed by a row
		// that was already in the table.
		assertEquals(Arrays.asList("通知2", "通知1", "您有快件待领取"), titles(main, 1).subList(10, 13));

		StubServer.broken.add("/api/message/get-list");
		pullAction(NewsFragmentTest.list(main, 1), false);
		waitForToast("获取通知失败，请检查网络");
		assertFalse(refreshing(NewsFragmentTest.list(main, 1)));
		StubServer.broken.clear();
		// With the fault cleared, a new token for this phone on the server leaves the app's saved
		// one stale, so the next refresh is refused with the login-expired toast.
		setToken("13800000001", "renewed");
		pullAction(NewsFragmentTest.list(main, 1), false);
		waitForToast("登录已失效，请重新登录");
		assertFalse(refreshing(NewsFragmentTest.list(main, 1)));
	}

	@Test
	public void openingAnUnreadNoticeMarksItReadAndOpensWhatItRefersTo() {
		MainActivity main = msgTab("13800000001", 4).get();
		titles(main, 1);
		assertOpens(tap(main, "李四评论了您的分享"), ShareDetailActivity.class, 1);
		// 4 falls to 3: opening one unread notice lowers the count by one.
		assertEquals(3, unread());
		ListView lv = NewsFragmentTest.list(main, 1).getRefreshableView();
		assertEquals(1, ((Message) lv.getItemAtPosition(4)).getIsRead());
		// The list row is marked at once, while the server's row is polled until it changes.
		waitFor(() -> StubServer.table("messages").getJSONObject(0).getIntValue("isRead") == 1);
	}

	@Test
	public void eachNoticeTypeOpensItsScreenAndReadOnesLeaveTheCount() {
		synchronized (StubServer.lock()) {
			// Pairs of type and referId; each seeded row gets id 60 plus its type, and isRead 1.
			int[][] rows = {{2, 3}, {4, 2}, {5, 1}, {6, 2}, {8, 1}};
			for (int[] r : rows) {
				StubServer.table("messages").add(new JSONObject().fluentPut("id", 60 + r[0]).fluentPut("userId", 1).fluentPut("type", r[0]).fluentPut("referId", r[1])
						.fluentPut("title", "类型" + r[0]).fluentPut("content", "").fluentPut("isRead", 1).fluentPut("createtime", "2024-05-01 08:0" + r[0] + ":00"));
			}
		}
		MainActivity main = msgTab("13800000001", 4).get();
		// 9 is the 5 seeded rows plus the 4 the table already held.
		assertEquals(9, titles(main, 1).size());
		assertOpens(tap(main, "类型2"), CircleNoteDetailActivity.class, 3);
		assertOpens(tap(main, "王五评论了您的求助"), HelpDetailActivity.class, 1);
		assertOpens(tap(main, "类型4"), MarketDetailActivity.class, 2);
		Intent members = tap(main, "类型6");
		assertOpens(members, CircleDetailActivity.class, 2);
		// Type 6 passes tagIndex 1 and creatorId 1 besides the referId as id.
		assertEquals(1, members.getIntExtra("tagIndex", 0));
		assertEquals(1, members.getIntExtra("creatorId", 0));
		assertEquals(BillsActivity.class.getName(), tap(main, "您有新的物业费账单").getComponent().getClassName());
		assertOpens(tap(main, "您有快件待领取"), PickupDetailActivity.class, 1);
		assertNull(tap(main, "类型5"));
		assertNull(tap(main, "类型8"));
		// Seeded rows are read, so the drop from 4 to 2 comes from the pre-existing unread notices
		// among those tapped.
		assertEquals(2, unread());
	}
}
