/*
 * Tests the cloud tab's help, share and market pages, their detail screens, comment sending,
 * praises, row and detail menus, sharing through OnekeyShare, and the user's own lists reached
 * from tab 3. Tests act on views, then check StubServer's tables or the list rows flattened into
 * text by lines. Adding a path to StubServer.broken makes that endpoint fail. tab stores the
 * MainActivity controller in main, and page, pageOf, pages, detail and the filter tests depend on
 * it, so tab must run first. pull fakes the pull-to-refresh gesture that reloads a list or asks
 * for its next page.
 */
package com.welleno.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.activity.ChooseHelpActivity;
import com.welleno.community.activity.ChooseSecondHandActivity;
import com.welleno.community.activity.HelpDetailActivity;
import com.welleno.community.activity.MainActivity;
import com.welleno.community.activity.MarketDetailActivity;
import com.welleno.community.activity.MyHelpActivity;
import com.welleno.community.activity.MymarketActivity;
import com.welleno.community.activity.MyshareActivity;
import com.welleno.community.activity.PlayOutActivity;
import com.welleno.community.activity.SendCommentActivity;
import com.welleno.community.activity.ShareDetailActivity;
import com.welleno.community.adapter.CommentAdapter;
import com.welleno.community.adapter.LabelPublishAdapter;
import com.welleno.community.adapter.PraiseAdapter;
import com.welleno.community.fragment.cloud.HelpFragment;
import com.welleno.community.fragment.cloud.MarketFragment;
import com.welleno.community.pojo.Share;
import com.welleno.custom.RangeSeekBar;
import com.welleno.stubserver.StubServer;
import com.welleno.util.TabFragmentHost;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import uk.co.senab.photoview.ImagePagerActivity;

/** The cloud tab's help, share and market pages, their details, comments and praises, and "my" posts. */
public class CloudPostsTest extends AppTest {
	/**
	 * The image server's base URL; expected picture URLs are built from it.
	 */
	private static final String IMG = System.getProperty("welleno.img");
	/**
	 * Set by tab; null until then, so every helper that uses it needs tab or page called first.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void clearFilters() {
		// HelpFragment keeps its filters in static fields that outlive a test. They are put back
		// to type 0, state 2 and no chosen categories before each one.
		HelpFragment.type = 0;
		HelpFragment.state = 2;
		HelpFragment.categoryIdsMap.clear();
	}

	/** The main screen of user 1 on this tab. */
	private MainActivity tab(int tab) {
		logIn("13800000001");
		// The controller is kept so tests can pause and resume the main screen, which makes its
		// pages load again.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		((TabFragmentHost) main.get().findViewById(R.id.tabhost)).setCurrentTab(tab);
		// Idling lets the chosen tab's fragment attach.
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	/** The cloud tab's page (0 help, 1 share, 2 market), once its list has loaded. */
	private View page(int position) {
		tab(1);
		return pageOf(position);
	}

	/** Another page of the cloud tab shown. */
	private View pageOf(int position) {
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
		waitFor(() -> rows(page).getCount() > 0);
		return page;
	}

	/** The texts of the list's rows, a line each. */
	private static String lines(View root) {
		// Example: two rows, each with several text lines, become two lines of text joined by
		// spaces, each ending in a newline.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows(root).getCount(); i++) {
			out.append(texts(row(root, i)).replace('\n', ' ')).append('\n');
		}
		return out.toString();
	}

	/** A finger pulling the list down (reload) or, at its end, up (next page). */
	private static void pull(View root, boolean down) {
		PullToRefreshListView l = (PullToRefreshListView) root.findViewById(R.id.listlv);
		for (int i = 0; i < 30; i++) {
			// Thirty scrolls of 300 px each, 9000 px in all, bring the list to its top or its end
			// before the gesture starts.
			list(root).scrollListBy(down ? -300 : 300);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 500 and moves to 2500 when pulling down, or to -1500 when
		// pulling up; both are drags of 2000 px.
		float to = down ? 2500 : -1500;
		// All three events share one timestamp; only their positions make the drag.
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, to, 0));
		l.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Twelve more rows: a reload shows 10 of the 11 asked, the next page the rest, then no more; back from a post, the first page again. */
	private void pages(View page, String table, String rowFormat) {
		int before = rows(page).getCount();
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				// Each row gets id 100 plus i and text index i, so the 12 rows use ids 100 to 111.
				StubServer.table(table).add(JSON.parseObject(String.format(rowFormat, 100 + i, i)));
			}
		}
		pull(page, true);
		// The reload's first page shows 10 rows.
		waitFor(() -> rows(page).getCount() == 10);
		pull(page, false);
		// Example: with 2 rows before, the 14 rows are shown as 10 and then 4.
		waitFor(() -> rows(page).getCount() == before + 12);
		pull(page, false);
		// A third pull finds nothing more; a second of looper time lets the "no more data" toast
		// appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("没有数据了~", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the main screen reloads the page from its start.
		main.pause().resume();
		waitFor(() -> rows(page).getCount() == 10);
	}

	private static boolean praised(int type, int referId, int userId) {
		// These tests use type 1 for shares, 3 for helps and 4 for market items; the check is true
		// if any matching praise row exists.
		return first("praises", p -> p.getIntValue("type") == type && p.getIntValue("referId") == referId
				&& p.getIntValue("userId") == userId) != null;
	}

	/** Taps list row i (after the pull header). */
	private static void tapRow(View root, int i) {
		list(root).performItemClick(null, i + 1, 0);
	}

	/** The activity the given one started last, created, resumed and loaded. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Takes the next started intent, which removes it from the queue, and builds the screen
		// from that same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** A detail screen opened from list row i, with its post and comments shown. */
	private <T extends Activity> ActivityController<T> detail(View page, int i, Class<T> type, String content) {
		tapRow(page, i);
		ActivityController<T> d = started(main.get(), type);
		View root = d.get().getWindow().getDecorView();
		// The detail counts as open once its post's text is shown.
		waitFor(() -> texts(root).contains(content));
		// Selects the comment tab, then lets the other loads answer.
		d.get().findViewById(R.id.commendre).performClick();
		settle();
		return d;
	}

	/** Lets the requests in flight answer: a detail screen's loads race to set its list. */
	private static void settle() {
		waitFor(() -> true);
	}

	private static void tapInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/**
	 * help page tests start here; the page first lists two posts, newest first.
	 */
	@Test
	public void helpPageListsPagesAndSortsByTimeOrComplaints() {
		View help = page(0);
		assertEquals("张三 2024-04-02 08:30 未解决 ··· 厨房水管漏水，求推荐靠谱师傅 分享 1 0 \n"
				+ "李四 2024-03-28 07:45 已解决 捡到一串钥匙，已交物业 分享 0 0 \n", lines(help));
		// Sorting by complaints shows only the one complaint post.
		help.findViewById(R.id.tousuOrder).performClick();
		waitFor(() -> lines(help).contains("地下车库照明坏了好几天了"));
		assertEquals(1, rows(help).getCount());
		help.findViewById(R.id.timeOrder).performClick();
		waitFor(() -> rows(help).getCount() == 2);
		// The same twelve-row paging cycle as pages describes, on the helps table.
		pages(help, "helps", "{id:%d,userId:2,type:0,state:0,categoryId:2,content:'求助%d',createtime:'2024-01-01 00:00:00'}");
		help.findViewById(R.id.goPublishImg).performClick();
		started(main.get(), PlayOutActivity.class);
	}

	@Test
	public void helpPageWithNobodyLoggedInListsSortsAndSendsAPraiseWithoutAUser() {
		// A bare FragmentActivity hosts the fragment with nobody logged in.
		android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		HelpFragment f = new HelpFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		View help = f.getView();
		// The list still loads without a user.
		waitFor(() -> rows(help).getCount() == 2);
		help.findViewById(R.id.tousuOrder).performClick();
		waitFor(() -> lines(help).contains("地下车库照明坏了好几天了"));
		// Praising needs a login, so the tap only shows a message.
		row(help, 0).findViewById(R.id.praisere).performClick();
		waitForToast("请先登录");
	}

	@Test
	public void helpPageNextPageThatFailedIsAskedAgainByTheNextPullUp() {
		View help = page(0);
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				StubServer.table("helps").add(JSON.parseObject(String.format(
						"{id:%d,userId:2,type:0,state:0,categoryId:2,content:'求助%d',createtime:'2024-01-01 00:00:00'}", 100 + i, i)));
			}
		}
		pull(help, true);
		waitFor(() -> rows(help).getCount() == 10);
		// The next page's request fails; its rows must be asked for again, not skipped.
		StubServer.broken.add("/api/help/help-list");
		pull(help, false);
		waitForToast("获取帮帮忙失败，请检查网络");
		StubServer.broken.remove("/api/help/help-list");
		pull(help, false);
		// The retried page brings the 4 remaining rows: 2 original plus 12 added makes 14.
		waitFor(() -> rows(help).getCount() == 14);
	}

	@Test
	public void helpFilterChosenInChooseHelpNarrowsTheListFromItsFirstRow() {
		View help = page(0);
		pages(help, "helps", "{id:%d,userId:2,type:0,state:0,categoryId:2,content:'求助%d',createtime:'2024-01-01 00:00:00'}");
		help.findViewById(R.id.goChoose).performClick();
		ActivityController<ChooseHelpActivity> choose = started(main.get(), ChooseHelpActivity.class);
		GridView labels = (GridView) choose.get().findViewById(R.id.labelgv);
		waitFor(() -> labels.getAdapter() != null && labels.getAdapter().getCount() == 3);
		// Position 2 of the label grid.
		labels.performItemClick(null, 2, 0); // 失物招领
		// The choice is stored in HelpFragment's static map only when confirmed.
		assertTrue(HelpFragment.categoryIdsMap.isEmpty()); // until 确定
		choose.get().findViewById(R.id.stateYesSolve).performClick();
		choose.get().findViewById(R.id.sureBtn).performClick();
		assertTrue(choose.get().isFinishing());
		// Confirming stores label position 2 under key 2 with value 3, and leaves MarketFragment's
		// map untouched.
		assertEquals(Integer.valueOf(3), HelpFragment.categoryIdsMap.get(2));
		assertTrue(MarketFragment.categoryIdsMap.isEmpty());
		// Resuming the main screen reloads the list with the filter; only one post matches.
		main.pause().resume();
		waitFor(() -> rows(help).getCount() == 1);
		assertTrue(lines(help).contains("捡到一串钥匙"));

		help.findViewById(R.id.goChoose).performClick();
		ChooseHelpActivity again = started(main.get(), ChooseHelpActivity.class).get();
		waitFor(() -> ((GridView) again.findViewById(R.id.labelgv)).getAdapter() != null);
		// Reopening the chooser shows the stored state and label as already chosen.
		assertEquals(View.VISIBLE, again.findViewById(R.id.choosedSolveImg).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.choosedNoSolveImg).getVisibility());
		assertTrue(((LabelPublishAdapter) ((GridView) again.findViewById(R.id.labelgv)).getAdapter()).getMap().get(2));
	}

	@Test
	public void helpDetailShowsThePostItsCommentsAndPraisesAndOpensItsPictures() {
		synchronized (StubServer.lock()) {
			// Gives help 1 two pictures before its detail loads.
			find("helps", 1).put("pic", "a.jpg,b.jpg");
		}
		View help = page(0);
		HelpDetailActivity d = detail(help, 0, HelpDetailActivity.class, "厨房水管漏水").get();
		View root = d.getWindow().getDecorView();
		waitFor(() -> lines(root).contains("物业有维修电话，可以打打看"));
		assertEquals("未解决", text(d, R.id.result_show));
		assertTrue(texts(d.findViewById(R.id.labelgv)).contains("维修"));
		assertEquals(1, rows(root).getCount());
		// Switches to the praise tab; this help has no praises, so the list empties.
		d.findViewById(R.id.praisere).performClick();
		waitFor(() -> rows(root).getCount() == 0);

		GridView pics = (GridView) d.findViewById(R.id.picgv);
		assertEquals(2, pics.getAdapter().getCount());
		// Tapping the second picture opens the viewer on index 1.
		pics.getAdapter().getView(1, null, pics).findViewById(R.id.PhotoIv).performClick();
		Intent pager = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		// Viewer URLs are the image server base, the name, then "@75Q.jpg".
		assertEquals(IMG + "b.jpg@75Q.jpg", pager.getStringArrayListExtra("image_urls").get(1));
		assertEquals(1, pager.getIntExtra("image_index", -1));
	}

	@Test
	public void helpDetailShowsAListOnlyOnItsOwnTabAndCompletesAFailedPull() {
		synchronized (StubServer.lock()) {
			// Adds one help praise, type 3, by user 2, so the praise tab will list a row.
			StubServer.table("praises").add(JSON.parseObject("{id:9,type:3,referId:1,userId:2,createtime:'2024-04-03 12:00:00'}"));
		}
		View help = page(0);
		ActivityController<HelpDetailActivity> ctl = detail(help, 0, HelpDetailActivity.class, "厨房水管漏水");
		HelpDetailActivity d = ctl.get();
		View root = d.getWindow().getDecorView();
		waitFor(() -> lines(root).contains("物业有维修电话"));
		StubServer.broken.add("/api/help/help-detail");
		StubServer.broken.add("/api/comment/help-list");
		// The detail and comment requests now fail, so the comments already shown must stay.
		ctl.pause().resume(); // only the praises answer
		settle();
		assertTrue(lines(root).contains("物业有维修电话"));
		// List position 2 is a comment row, after the header and the post; tapping it starts a
		// reply.
		list(root).performItemClick(null, 2, 0);
		assertEquals("回复 王五", shadowOf(d).getNextStartedActivity().getStringExtra("replyInfo"));
		d.findViewById(R.id.praisere).performClick();
		waitFor(() -> rows(root).getCount() == 1 && lines(root).contains("李四"));
		// Even with two of its three requests failing, a pull-down must end with the refresh
		// indicator hidden.
		pull(root, true);
		settle();
		assertFalse(refreshing(root));
	}

	@Test
	public void helpDetailTapsWaitForTheDetailAPullUpNeedsNoListAndAPraiseCancelsUnloaded() {
		synchronized (StubServer.lock()) {
			// User 1 has praised help 1, but the praise list request will fail.
			StubServer.table("praises").add(JSON.parseObject("{id:9,type:3,referId:1,userId:1,createtime:'2024-04-03 12:00:00'}"));
		}
		// All three loads fail, so the detail screen has no post.
		StubServer.broken.addAll(java.util.Arrays.asList("/api/help/help-detail", "/api/comment/help-list", "/api/praise/help-list"));
		logIn("13800000001");
		HelpDetailActivity d = Robolectric.buildActivity(HelpDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		View root = d.getWindow().getDecorView();
		settle();
		OnekeyShare before = OnekeyShare.getLastShown();
		// Share, comment and praise do nothing without the post: no share sheet appears and no
		// screen starts.
		for (int id : new int[]{R.id.transferSend, R.id.commendreBt, R.id.praisereBt}) {
			d.findViewById(id).performClick();
		}
		settle();
		assertSame(before, OnekeyShare.getLastShown());
		assertNull(shadowOf(d).getNextStartedActivity());
		// No comment page has loaded, so a pull-up asks for nothing and reports there is no more
		// data.
		pull(root, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("木有数据了~", ShadowToast.getTextOfLatestToast());
		assertFalse(refreshing(root));

		StubServer.broken.remove("/api/help/help-detail");
		pull(root, true);
		// Once only the detail answers, the button reads "取消点赞" because user 1 has already praised
		// this help.
		waitFor(() -> "取消点赞".equals(text(d, R.id.praisebtn)));
		d.findViewById(R.id.transferSend).performClick(); // the help has no pictures
		assertNull(OnekeyShare.getLastShown().imageUrl);
		// Cancelling a praise whose row was never loaded still removes it on the server and sets
		// the count to 0.
		d.findViewById(R.id.praisereBt).performClick(); // its praise row never loaded
		waitFor(() -> "点赞".equals(text(d, R.id.praisebtn)));
		assertEquals("0", text(d, R.id.praisetv));
		assertFalse(praised(3, 1, 1));
	}

	@Test
	public void ownerMarksHelpSolvedThenDeletesItFromTheDetailMenu() {
		View help = page(0);
		HelpDetailActivity d = detail(help, 0, HelpDetailActivity.class, "厨房水管漏水").get();
		d.findViewById(R.id.detail_more_choose).performClick();
		// Marking the help solved sets state 1 on the server and updates the label shown.
		tapInDialog(R.id.dialog_solve);
		waitForToast("更新状态成功");
		assertEquals(1, find("helps", 1).getIntValue("state"));
		waitFor(() -> "已解决".equals(text(d, R.id.result_show)));
		d.findViewById(R.id.detail_more_choose).performClick();
		// Once solved, the menu no longer offers to mark it solved.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_solve).getVisibility());
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		// Deleting closes the detail and removes the row.
		assertTrue(d.isFinishing());
		assertNull(find("helps", 1));
	}

	@Test
	public void rowMenusMarkSolvedOrSoldAndDeleteOnlyForTheOwner() {
		View help = page(0);
		// The first help row is user 1's own, so its menu opens.
		row(help, 0).findViewById(R.id.more_choose_class).performClick();
		tapInDialog(R.id.dialog_solve);
		waitForToast("更新帮帮忙成功！");
		assertEquals(1, find("helps", 1).getIntValue("state"));
		assertTrue(lines(help).startsWith("张三 2024-04-02 08:30 已解决"));
		// The second row belongs to another user, so its menu is refused with a message.
		row(help, 1).findViewById(R.id.more_choose_class).performClick();
		assertEquals("您没权限操作该动态", ShadowToast.getTextOfLatestToast());
		row(help, 0).findViewById(R.id.more_choose_class).performClick();
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		assertNull(find("helps", 1));
		assertEquals(1, rows(help).getCount());

		View share = pageOf(1);
		row(share, 0).findViewById(R.id.more_choose_class).performClick(); // 李四's
		assertEquals("您没权限操作该动态", ShadowToast.getTextOfLatestToast());
		row(share, 1).findViewById(R.id.more_choose_class).performClick();
		// A share's menu has no solve item; only delete is offered.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_solve).getVisibility());
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		assertNull(find("shares", 1));
		assertEquals(1, rows(share).getCount());

		View market = pageOf(2);
		row(market, 1).findViewById(R.id.chooseIm).performClick(); // 李四's
		assertEquals("您没权限操作该动态", ShadowToast.getTextOfLatestToast());
		row(market, 0).findViewById(R.id.chooseIm).performClick();
		// For market items the solve item reads "已出售", meaning sold.
		assertEquals("已出售", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.operateName)).getText().toString());
		tapInDialog(R.id.dialog_solve);
		waitForToast("更新二手市场成功！");
		assertEquals(1, find("trades", 2).getIntValue("state"));
		// The market row with id 2 now reads as sold.
		assertTrue(lines(market).startsWith("实木书桌，搬家转让  ￥300 8成以下 已出售"));
		row(market, 0).findViewById(R.id.chooseIm).performClick();
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		assertNull(find("trades", 2));
	}

	@Test
	public void twoOwnMarketRowsDeletedOneAfterTheOtherAreTheOnesRemoved() {
		synchronized (StubServer.lock()) {
			// A second market item owned by user 1 with the newest time, so it lists first.
			StubServer.table("trades").add(JSON.parseObject("{id:9,userId:1,categoryId:5,content:'旧沙发',pic:'',minPrice:500,level:3,state:0,createtime:'2024-04-05 09:00:00'}"));
		}
		View market = page(2);
		// Both row views are held from before either delete runs, so each must still act on its
		// own item after the list changes.
		View sofa = row(market, 0), desk = row(market, 1); // both bound before either delete answers
		sofa.findViewById(R.id.chooseIm).performClick();
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		desk.findViewById(R.id.chooseIm).performClick();
		tapInDialog(R.id.dialog_delete);
		// The second delete removes the item with id 2, not whatever row now sits at that
		// position.
		waitFor(() -> find("trades", 2) == null);
		settle();
		// One row is left: the item that belongs to another user.
		assertEquals("九成新平板电脑，带保护套  ￥1200 9成新 未出售 \n", lines(market));
	}

	@Test
	public void sharePageListsPagesAndShowsTheEmptyView() {
		View share = page(1);
		assertEquals("李四 2024-04-03 18:00 周末带娃去湿地公园，推荐！ 分享 0 0 \n"
				+ "张三 2024-04-01 12:00 ··· 小区的樱花开了，真美 分享 2 1 \n", lines(share));
		pages(share, "shares", "{id:%d,userId:2,content:'分享%d',createtime:'2024-01-01 00:00:00'}");
		synchronized (StubServer.lock()) {
			// Emptying the table makes the next reload return no rows.
			StubServer.table("shares").clear();
		}
		pull(share, true);
		waitFor(() -> rows(share).getCount() == 0);
		// With no rows, the page shows its empty view and picture.
		assertEquals(View.VISIBLE, share.findViewById(R.id.nocontent).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.imageView).getVisibility());
		share.findViewById(R.id.goPublishImg).performClick();
		started(main.get(), PlayOutActivity.class);
	}

	@Test
	public void sharePageWithItsViewMadeAgainTakesANewShareOnceAndAFailedPageAgain() {
		page(1);
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
		Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
		// Detaching and re-attaching destroys the fragment's view and builds a new one while the
		// fragment instance stays.
		f.getFragmentManager().beginTransaction().detach(f).commit(); // its view goes, the fragment stays
		f.getFragmentManager().executePendingTransactions();
		f.getFragmentManager().beginTransaction().attach(f).commit();
		f.getFragmentManager().executePendingTransactions();
		View again = f.getView();
		waitFor(() -> rows(again).getCount() == 2);
		Share s = new Share();
		s.setUserId(1);
		s.setContent("新的分享");
		// An "updateShare" broadcast adds the posted share to the list.
		main.get().sendBroadcast(new Intent("updateShare").putExtra("share", s));
		shadowOf(Looper.getMainLooper()).idle();
		// One new row, not two: the recreated view received the broadcast exactly once.
		assertEquals(3, rows(again).getCount());

		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				StubServer.table("shares").add(JSON.parseObject(String.format("{id:%d,userId:2,content:'分享%d',createtime:'2024-01-01 00:00:00'}", 100 + i, i)));
			}
		}
		pull(again, true);
		waitFor(() -> rows(again).getCount() == 10);
		StubServer.broken.add("/api/share/share-list");
		pull(again, false);
		// The failed next page is asked for again by the next pull, so 2 original plus 12 added
		// rows reach 14.
		waitForToast("获取分享失败，请检查网络");
		StubServer.broken.remove("/api/share/share-list");
		pull(again, false);
		waitFor(() -> rows(again).getCount() == 14);
	}

	@Test
	public void commentAndReplyFromTheShareDetailAfterTheChecks() {
		View share = page(1);
		ActivityController<ShareDetailActivity> ctl = detail(share, 1, ShareDetailActivity.class, "小区的樱花开了");
		ShareDetailActivity d = ctl.get();
		View root = d.getWindow().getDecorView();
		// The share's two comments, one of them a reply.
		waitFor(() -> rows(root).getCount() == 2);
		assertTrue(lines(root).contains("张三 回复 李四"));
		d.findViewById(R.id.commendreBt).performClick();
		SendCommentActivity send = started(d, SendCommentActivity.class).get();
		send.findViewById(R.id.sendbtn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		EditText edit = (EditText) send.findViewById(R.id.contentEdit);
		// A string of exactly 100 characters is refused.
		edit.setText(new String(new char[100]).replace('\0', '好'));
		send.findViewById(R.id.sendbtn).performClick();
		assertEquals("字数不能超过100字", ShadowToast.getTextOfLatestToast());
		edit.setText("真好看");
		send.findViewById(R.id.sendbtn).performClick();
		waitForToast("发布成功");
		assertTrue(send.isFinishing());
		assertTrue(first("comments", c -> "真好看".equals(c.getString("content"))
				&& c.getIntValue("type") == 1 && c.getIntValue("referId") == 1 && c.getIntValue("userId") == 1) != null);
		ctl.pause().resume();
		settle();
		d.findViewById(R.id.commendre).performClick();
		// After the reload, the list and the count both show three comments.
		waitFor(() -> rows(root).getCount() == 3 && "3".equals(text(d, R.id.commenttv)));

		// Position 3 is a comment by user 1, who may not reply to himself.
		list(root).performItemClick(null, 3, 0); // own comment "谢谢"
		assertEquals("不能对自己回复！", ShadowToast.getTextOfLatestToast());
		list(root).performItemClick(null, 4, 0); // 李四's comment
		SendCommentActivity reply = started(d, SendCommentActivity.class).get();
		assertEquals("回复 李四", ((EditText) reply.findViewById(R.id.contentEdit)).getHint().toString());
		((EditText) reply.findViewById(R.id.contentEdit)).setText("谢谢夸奖");
		reply.findViewById(R.id.sendbtn).performClick();
		waitForToast("发布成功");
		// The reply stores the replied comment's id, 2, in replyId.
		assertEquals(2, first("comments", c -> "谢谢夸奖".equals(c.getString("content"))).getIntValue("replyId"));
	}

	@Test
	public void ownerDeletesShareFromTheDetailMenuOthersMayNot() {
		View share = page(1);
		ShareDetailActivity other = detail(share, 0, ShareDetailActivity.class, "周末带娃").get();
		// The menu button is hidden on another user's share, and a click on it is refused with a
		// message.
		assertEquals(View.GONE, other.findViewById(R.id.detail_more_choose).getVisibility());
		other.findViewById(R.id.detail_more_choose).performClick();
		assertEquals("您没权限操作该动态", ShadowToast.getTextOfLatestToast());
		ShareDetailActivity own = detail(share, 1, ShareDetailActivity.class, "小区的樱花开了").get();
		own.findViewById(R.id.detail_more_choose).performClick();
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		assertTrue(own.isFinishing());
		assertNull(find("shares", 1));
	}

	@Test
	public void shareDetailWithoutALoginAndTapsBeforeItsDetailAnswered() {
		ShareDetailActivity anon = Robolectric.buildActivity(ShareDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		waitFor(() -> texts(anon.getWindow().getDecorView()).contains("小区的樱花开了"));
		// Nobody is logged in, so the menu button is hidden.
		assertEquals(View.GONE, anon.findViewById(R.id.detail_more_choose).getVisibility());

		logIn("13800000001");
		StubServer.broken.add("/api/share/share-detail");
		ShareDetailActivity d = Robolectric.buildActivity(ShareDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		// The detail request fails, so only the comments load.
		waitForToast("获取详情失败，请检查网络");
		OnekeyShare shown = OnekeyShare.getLastShown();
		d.findViewById(R.id.commendreBt).performClick();
		d.findViewById(R.id.transferSend).performClick();
		d.findViewById(R.id.praisereBt).performClick();
		// Position 2 is a comment row that loaded before the detail; tapping it still starts
		// nothing.
		list(d.getWindow().getDecorView()).performItemClick(null, 2, 0); // a comment, loaded before the detail
		waitFor(() -> true);
		assertNull(shadowOf(d).getNextStartedActivity());
		// The same OnekeyShare is still the last shown, so no share sheet opened.
		assertTrue(shown == OnekeyShare.getLastShown());
		assertFalse(praised(1, 1, 1));
	}

	@Test
	public void shareDetailPullsUpBeforeAndAfterFailedCommentPagesWithoutLosingOne() {
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				StubServer.table("comments").add(JSON.parseObject(String.format(
						"{id:%d,type:1,referId:1,userId:3,content:'评论%d',replyId:0,createtime:'2024-04-01 00:00:00'}", 100 + i, i)));
			}
		}
		logIn("13800000001");
		StubServer.broken.add("/api/comment/share-list");
		StubServer.broken.add("/api/share/share-detail");
		ShareDetailActivity d = Robolectric.buildActivity(ShareDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		View root = d.getWindow().getDecorView();
		settle(); // both loads failed
		// Neither load answered, so a pull-up has nothing to ask for and reports there is no more
		// data.
		pull(root, false); // no comment page yet: nothing more to ask
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("木有数据了~", ShadowToast.getTextOfLatestToast());
		StubServer.broken.remove("/api/comment/share-list");
		StubServer.broken.remove("/api/share/share-detail");
		pull(root, true);
		waitFor(() -> rows(root).getCount() == 10);
		StubServer.broken.add("/api/comment/share-list");
		// The second comment page fails; the pull after the repair asks for it again, so 2 plus 12
		// comments reach 14.
		pull(root, false);
		waitForToast("获取资讯失败，请检查网络");
		StubServer.broken.remove("/api/comment/share-list");
		pull(root, false);
		waitFor(() -> rows(root).getCount() == 14);
	}

	@Test
	public void shareDetailShowsOnlyTheSelectedTabsList() {
		ShareDetailActivity d = detail(page(1), 0, ShareDetailActivity.class, "周末带娃").get(); // no comments
		View root = d.getWindow().getDecorView();
		// The praise button also selects the praise tab, whose list then holds one row.
		d.findViewById(R.id.praisereBt).performClick(); // the toggle selects the praise tab
		waitFor(() -> rows(root).getCount() == 1);
		list(root).performItemClick(null, 2, 0); // a praise row opens no reply
		assertNull(shadowOf(d).getNextStartedActivity());

		StubServer.broken.add("/api/comment/share-list");
		d.findViewById(R.id.commendre).performClick(); // the comment tab shows its list before its answer
		waitForToast("获取资讯失败，请检查网络");
		// The comment tab shows the comment adapter even though its request failed.
		assertTrue(rows(root) instanceof CommentAdapter);
		StubServer.broken.remove("/api/comment/share-list");
		// A praise load answered while the comment tab is selected must not replace the comment
		// list.
		d.getPraiseServer(); // a praise answer arriving late
		waitFor(() -> true);
		assertTrue(rows(root) instanceof CommentAdapter);
		d.findViewById(R.id.praisere).performClick();
		assertTrue(rows(root) instanceof PraiseAdapter);
	}

	@Test
	public void cancellingAPraiseNotAmongTheLoadedOnesStillCountsIt() {
		synchronized (StubServer.lock()) {
			// User 1's own praise of share 1, older than the eleven added after it.
			StubServer.table("praises").add(JSON.parseObject("{id:100,type:1,referId:1,userId:1,createtime:'2024-04-01 13:00:00'}"));
			for (int i = 0; i < 11; i++) {
				StubServer.table("praises").add(JSON.parseObject(String.format(
						"{id:%d,type:1,referId:1,userId:3,createtime:'2024-04-05 00:00:%02d'}", 101 + i, i)));
			}
		}
		ShareDetailActivity d = detail(page(1), 1, ShareDetailActivity.class, "小区的樱花开了").get();
		assertEquals("取消点赞", text(d, R.id.praisebtn));
		d.findViewById(R.id.praisereBt).performClick();
		waitFor(() -> !praised(1, 1, 1));
		assertEquals("点赞", text(d, R.id.praisebtn));
		// Count: 1 earlier praise, user 1's, and eleven more make 13; cancelling user 1's praise
		// leaves 12.
		assertEquals("12", text(d, R.id.praisetv).trim());
	}

	@Test
	public void marketPageSortsByTimeAndPriceAndSearchesByKeyword() {
		View market = page(2);
		// Market rows read as content, price, condition and sale state.
		assertEquals("实木书桌，搬家转让  ￥300 8成以下 未出售 \n九成新平板电脑，带保护套  ￥1200 9成新 未出售 \n", lines(market));
		synchronized (StubServer.lock()) {
			StubServer.table("trades").add(JSON.parseObject("{id:9,userId:3,categoryId:5,content:'旧沙发',pic:'',minPrice:500,level:3,state:0,createtime:'2024-04-05 09:00:00'}"));
		}
		// timeOrder first lists the newest item, the added sofa, first; a second click reverses
		// the order.
		market.findViewById(R.id.timeOrder).performClick();
		waitFor(() -> lines(market).startsWith("旧沙发"));
		market.findViewById(R.id.timeOrder).performClick();
		waitFor(() -> lines(market).startsWith("九成新平板电脑"));
		assertTrue(lines(market).endsWith("未出售 \n旧沙发  ￥500 8成以下 未出售 \n"));
		// priceOrder lists the cheapest first, then reverses on a second click.
		market.findViewById(R.id.priceOrder).performClick();
		waitFor(() -> lines(market).startsWith("实木书桌"));
		assertTrue(lines(market).contains("￥300 8成以下 未出售 \n旧沙发"));
		market.findViewById(R.id.priceOrder).performClick();
		waitFor(() -> lines(market).startsWith("九成新平板电脑") && lines(market).endsWith("实木书桌，搬家转让  ￥300 8成以下 未出售 \n"));
		pages(market, "trades", "{id:%d,userId:2,categoryId:4,content:'商品%d',pic:'',minPrice:10,level:0,state:0,createtime:'2024-01-01 00:00:00'}");
		EditText key = (EditText) market.findViewById(R.id.searchKeyET);
		// The search field has focus so its IME search action runs the keyword search.
		shadowOf(main.get()).setCurrentFocus(key);
		key.setText("沙发");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(market).getCount() == 1);
		key.setText("钢琴");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(market).getCount() == 0);
		// A search with no results shows the empty goods view.
		assertEquals(View.VISIBLE, market.findViewById(R.id.nogoods).getVisibility());
		market.findViewById(R.id.goPublishImg).performClick();
		started(main.get(), PlayOutActivity.class);
	}

	@Test
	public void aMarketSearchsNextPageIsOfItsResults() {
		View market = page(2);
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				StubServer.table("trades").add(JSON.parseObject(String.format("{id:%d,userId:2,categoryId:4,content:'商品%d',pic:'',minPrice:10,level:0,state:0,createtime:'2024-01-01 00:00:00'}", 100 + i, i)));
			}
		}
		EditText key = (EditText) market.findViewById(R.id.searchKeyET);
		shadowOf(main.get()).setCurrentFocus(key);
		key.setText("商品");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Twelve items match the keyword; the first page shows 10 of them.
		waitFor(() -> rows(market).getCount() == 10);
		pull(market, false);
		// The next page holds the other two matches and none of the original items.
		waitFor(() -> rows(market).getCount() == 12);
		assertFalse(lines(market).contains("书桌"));
	}

	@Test
	public void marketFilterChosenInChooseSecondHandNarrowsTheList() {
		View market = page(2);
		market.findViewById(R.id.goChoose).performClick();
		ActivityController<ChooseSecondHandActivity> c = started(main.get(), ChooseSecondHandActivity.class);
		// Only finished, that is sold, items, and a single row matches.
		c.get().findViewById(R.id.stateFinished).performClick();
		c.get().findViewById(R.id.sureBtn).performClick();
		main.pause().resume();
		waitFor(() -> rows(market).getCount() == 1 && lines(market).startsWith("全新婴儿推车"));

		market.findViewById(R.id.goChoose).performClick();
		ChooseSecondHandActivity again = started(main.get(), ChooseSecondHandActivity.class).get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.choosedFinishedImg).getVisibility());
		GridView labels = (GridView) again.findViewById(R.id.labelgv);
		waitFor(() -> labels.getAdapter() != null && labels.getAdapter().getCount() == 3);
		again.findViewById(R.id.stateOnSale).performClick();
		labels.performItemClick(null, 0, 0); // 数码
		// The label choice is stored in MarketFragment's map only when confirmed.
		assertTrue(MarketFragment.categoryIdsMap.isEmpty()); // until 确定
		GridView levels = (GridView) again.findViewById(R.id.newoldgv);
		// Position 2 of the condition grid.
		levels.performItemClick(null, 2, 0); // 9成新
		again.findViewById(R.id.sureBtn).performClick();
		main.pause().resume();
		waitFor(() -> rows(market).getCount() == 1 && lines(market).startsWith("九成新平板电脑"));

		market.findViewById(R.id.goChoose).performClick();
		ChooseSecondHandActivity reset = started(main.get(), ChooseSecondHandActivity.class).get();
		// Resetting puts the price slider back as the first child and sets the maximum price field
		// to 1000.
		reset.findViewById(R.id.resetBtn).performClick();
		assertTrue(((android.view.ViewGroup) reset.findViewById(R.id.rootview)).getChildAt(0) instanceof RangeSeekBar);
		assertEquals("1000", ((EditText) reset.findViewById(R.id.maxText)).getText().toString());
		reset.findViewById(R.id.sureBtn).performClick();
		main.pause().resume();
		waitFor(() -> rows(market).getCount() == 1 && lines(market).startsWith("实木书桌"));
	}

	@Test
	public void marketFilterWithoutAWholeNumberPriceIsRefused() {
		View market = page(2);
		market.findViewById(R.id.goChoose).performClick();
		ChooseSecondHandActivity c = started(main.get(), ChooseSecondHandActivity.class).get();
		c.findViewById(R.id.stateFinished).performClick();
		((EditText) c.findViewById(R.id.minText)).setText("");
		// An empty minimum price is refused; the screen stays open and MarketFragment.state keeps
		// 0.
		c.findViewById(R.id.sureBtn).performClick();
		assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
		assertEquals(0, MarketFragment.state);
		((EditText) c.findViewById(R.id.minText)).setText("100");
		c.findViewById(R.id.sureBtn).performClick();
		assertTrue(c.isFinishing());
		// A whole-number price is accepted and stored as startPrice together with the chosen
		// state.
		assertEquals(100, MarketFragment.startPrice);
		assertEquals(1, MarketFragment.state);
	}

	@Test
	public void marketDetailShowsTheItemAndItsPraisesWhichThePraiseButtonToggles() {
		View market = page(2);
		MarketDetailActivity d = detail(market, 1, MarketDetailActivity.class, "九成新平板电脑").get();
		View root = d.getWindow().getDecorView();
		// The price text starts with a space before the currency sign.
		assertEquals(" ￥1200", text(d, R.id.pricetv));
		assertEquals("数码", text(d, R.id.labeltv));
		assertEquals("9成新", text(d, R.id.newoldtv));
		assertEquals("未出售", text(d, R.id.result_show));
		// User 1 has already praised this item, so the button offers to cancel.
		assertEquals("取消点赞", text(d, R.id.praisebtn));
		d.findViewById(R.id.praisere).performClick();
		waitFor(() -> rows(root).getCount() == 1 && lines(root).contains("张三"));
		// Cancelling removes the praise row on the server and the one row from the list, and the
		// count drops to 0.
		d.findViewById(R.id.praisereBt).performClick();
		waitFor(() -> "点赞".equals(text(d, R.id.praisebtn)));
		assertEquals("0", text(d, R.id.praisetv));
		assertFalse(praised(4, 1, 1));
		assertEquals(0, rows(root).getCount());
		d.findViewById(R.id.praisereBt).performClick();
		waitFor(() -> "取消点赞".equals(text(d, R.id.praisebtn)));
		assertEquals("1", text(d, R.id.praisetv));
		assertTrue(praised(4, 1, 1));
	}

	@Test
	public void marketDetailPraiseButtonOnTheCommentTabKeepsTheCommentsAndCountsEvenBeforeThePraisesLoaded() {
		synchronized (StubServer.lock()) {
			// A second praise on this item by user 3, so the count starts at 2.
			StubServer.table("praises").add(JSON.parseObject("{id:50,type:4,referId:1,userId:3,createtime:'2024-04-04 12:00:00'}"));
		}
		View market = page(2);
		MarketDetailActivity d = detail(market, 1, MarketDetailActivity.class, "九成新平板电脑").get();
		View root = d.getWindow().getDecorView();
		assertEquals("2", text(d, R.id.praisetv));
		d.findViewById(R.id.praisereBt).performClick(); // cancels, the praises not loaded
		waitFor(() -> !praised(4, 1, 1));
		assertEquals("点赞", text(d, R.id.praisebtn));
		assertEquals("1", text(d, R.id.praisetv));
		d.findViewById(R.id.praisereBt).performClick();
		waitFor(() -> "取消点赞".equals(text(d, R.id.praisebtn)));
		assertEquals("2", text(d, R.id.praisetv));
		// The comment tab stays selected while praising, so its empty list is kept.
		assertEquals(0, rows(root).getCount()); // still the (no) comments
		d.findViewById(R.id.praisere).performClick();
		// Only on the praise tab do the two remaining praises show.
		waitFor(() -> rows(root).getCount() == 2 && lines(root).contains("王五"));
	}

	@Test
	public void marketDetailButtonsWaitForTheItemWhichWithoutPicturesIsSharedWithoutAnImage() {
		View market = page(2);
		StubServer.broken.add("/api/trade/trade-detail");
		tapRow(market, 0);
		ActivityController<MarketDetailActivity> ctl = started(main.get(), MarketDetailActivity.class);
		MarketDetailActivity d = ctl.get();
		waitForToast("获取详情失败，请检查网络");
		// With no item loaded, praise, comment and share do nothing and start no screen.
		for (int id : new int[]{R.id.praisereBt, R.id.commendreBt, R.id.transferSend}) {
			d.findViewById(id).performClick();
		}
		assertNull(shadowOf(d).getNextStartedActivity());
		StubServer.broken.remove("/api/trade/trade-detail");
		// Resuming asks for the detail again, now that it answers.
		ctl.pause().resume();
		waitFor(() -> texts(d.getWindow().getDecorView()).contains("实木书桌"));
		d.findViewById(R.id.transferSend).performClick();
		assertEquals("示例社区", OnekeyShare.getLastShown().title);
		// The item has no pictures, so it is shared with no image URL.
		assertNull(OnekeyShare.getLastShown().imageUrl);
	}

	@Test
	public void ownerMarksMarketItemSoldThenDeletesItFromTheDetailMenu() {
		View market = page(2);
		MarketDetailActivity d = detail(market, 0, MarketDetailActivity.class, "实木书桌").get();
		d.findViewById(R.id.detail_more_choose).performClick();
		// The market item's menu offers "已出售", meaning sold, in place of solved.
		assertEquals("已出售", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.operateName)).getText().toString());
		tapInDialog(R.id.dialog_solve);
		waitForToast("更新状态成功");
		assertEquals(1, find("trades", 2).getIntValue("state"));
		waitFor(() -> "已出售".equals(text(d, R.id.result_show)));
		d.findViewById(R.id.detail_more_choose).performClick();
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		assertTrue(d.isFinishing());
		assertNull(find("trades", 2));
	}

	@Test
	public void praiseFromListRowsTogglesAndCounts() {
		View help = page(0);
		row(help, 1).findViewById(R.id.praisere).performClick();
		// Each row line ends with its comment count and then its praise count; the praise count
		// goes 0, 1, 0.
		waitFor(() -> lines(help).endsWith("已交物业 分享 0 1 \n"));
		assertTrue(praised(3, 3, 1));
		row(help, 1).findViewById(R.id.praisere).performClick();
		waitFor(() -> lines(help).endsWith("已交物业 分享 0 0 \n"));
		assertFalse(praised(3, 3, 1));

		View share = pageOf(1);
		row(share, 1).findViewById(R.id.praisere).performClick();
		// Share 1's praise count goes from 1 to 2, and its comment count stays 2.
		waitFor(() -> lines(share).endsWith("真美 分享 2 2 \n"));
		assertTrue(praised(1, 1, 1));
	}

	@Test
	public void shareRowsActOnTheirOwnShareAfterTheListChanged() {
		View share = page(1);
		// Both views are the same bound row, held from before a new share is inserted above it.
		View praise = row(share, 1), menu = row(share, 1); // 张三's share, bound before a new share comes in
		Share posted = new Share();
		posted.setUserId(1);
		posted.setContent("新的分享");
		main.get().sendBroadcast(new Intent("updateShare").putExtra("share", posted));
		shadowOf(Looper.getMainLooper()).idle();
		// The held row still praises its own share, now one position lower.
		praise.findViewById(R.id.praisere).performClick();
		waitFor(() -> praised(1, 1, 1));
		assertTrue(lines(share).endsWith("周末带娃去湿地公园，推荐！ 分享 0 0 \n张三 2024-04-01 12:00 ··· 小区的樱花开了，真美 分享 2 2 \n"));
		menu.findViewById(R.id.more_choose_class).performClick();
		tapInDialog(R.id.dialog_delete);
		waitForToast("删除成功！");
		// Delete through the held row removes that share, leaving the new share and the other
		// user's share.
		assertEquals(2, rows(share).getCount());
		assertFalse(lines(share).contains("真美"));
	}

	@Test
	public void shareToSocialAppsFromRowsAndDetails() {
		synchronized (StubServer.lock()) {
			// Gives help 1 and share 1 pictures to be shared.
			find("helps", 1).put("pic", "a.jpg,b.jpg");
			find("shares", 1).put("pic", "s.jpg");
		}
		View help = page(0);
		row(help, 0).findViewById(R.id.transferSend).performClick();
		OnekeyShare sent = OnekeyShare.getLastShown();
		assertEquals("邻里社区", sent.title);
		assertEquals("一键开门，值得拥有！", sent.text);
		// A row shares its first picture's plain URL, with no size suffix.
		assertEquals(IMG + "a.jpg", sent.imageUrl);
		HelpDetailActivity d = detail(help, 0, HelpDetailActivity.class, "厨房水管漏水").get();
		d.findViewById(R.id.transferSend).performClick();
		// The detail screen shares with a different title from the help row's.
		assertEquals("示例社区", OnekeyShare.getLastShown().title);
		assertEquals("http://fir.im/upka", OnekeyShare.getLastShown().titleUrl);
		assertEquals(IMG + "a.jpg", OnekeyShare.getLastShown().imageUrl);

		View share = pageOf(1);
		row(share, 1).findViewById(R.id.transferSend).performClick();
		assertEquals("示例社区", OnekeyShare.getLastShown().title);
		assertEquals(IMG + "s.jpg", OnekeyShare.getLastShown().imageUrl);
	}

	@Test
	public void sharesWithoutPicturesAreSharedWithoutAnImage() {
		View share = page(1);
		// A share whose pic is empty is shared with no image URL.
		row(share, 0).findViewById(R.id.transferSend).performClick(); // pic ""
		assertEquals("一键开门，值得拥有！", OnekeyShare.getLastShown().text);
		assertNull(OnekeyShare.getLastShown().imageUrl);
		Share posted = new Share(); // as the publish screen sends a post without pictures: no pic
		posted.setUserId(1);
		posted.setContent("新的分享");
		main.get().sendBroadcast(new Intent("updateShare").putExtra("share", posted));
		shadowOf(Looper.getMainLooper()).idle();
		OnekeyShare before = OnekeyShare.getLastShown();
		// Row 0 is now the broadcast share, which has no pic, so again no image is shared.
		row(share, 0).findViewById(R.id.transferSend).performClick();
		assertTrue(before != OnekeyShare.getLastShown());
		assertNull(OnekeyShare.getLastShown().imageUrl);
		ShareDetailActivity d = detail(share, 1, ShareDetailActivity.class, "周末带娃").get();
		before = OnekeyShare.getLastShown();
		d.findViewById(R.id.transferSend).performClick();
		assertTrue(before != OnekeyShare.getLastShown());
		assertNull(OnekeyShare.getLastShown().imageUrl);
	}

	@Test
	public void myHelpListsOwnPostsWhosePraiseCounts() {
		tab(3).findViewById(R.id.myhelp).performClick();
		MyHelpActivity my = started(main.get(), MyHelpActivity.class).get();
		View root = my.getWindow().getDecorView();
		waitFor(() -> rows(root).getCount() == 1);
		assertTrue(lines(root).contains("厨房水管漏水"));
		row(root, 0).findViewById(R.id.praisere).performClick();
		// Praising the user's own help raises its praise count from 0 to 1.
		waitFor(() -> lines(root).endsWith("分享 1 1 \n"));
		assertTrue(praised(3, 1, 1));
		tapRow(root, 0);
		// Tapping the row opens its detail with id 1.
		assertEquals(1, shadowOf(my).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void myHelpPageThatFailsOrIsRefusedIsAskedAgainByTheNextPullUp() {
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				// Twelve more helps by user 1, on top of the one already owned.
				StubServer.table("helps").add(JSON.parseObject(String.format(
						"{id:%d,userId:1,type:0,state:0,categoryId:2,content:'求助%d',createtime:'2024-01-01 00:00:00'}", 100 + i, i)));
			}
		}
		logIn("13800000001");
		MyHelpActivity my = Robolectric.buildActivity(MyHelpActivity.class).setup().get();
		View root = my.getWindow().getDecorView();
		waitFor(() -> rows(root).getCount() == 10);
		StubServer.broken.add("/api/help/my-help-list");
		pull(root, false);
		waitForToast("获取帮帮忙失败，请检查网络");
		StubServer.broken.remove("/api/help/my-help-list");
		String token = setToken("13800000001", "another");
		pull(root, false);
		// A refused token fails the page like a network error; the next pull asks for the same
		// page again.
		waitForToast("登录已失效，请重新登录");
		setToken("13800000001", token);
		pull(root, false);
		// 1 own help plus 12 added makes 13 rows.
		waitFor(() -> rows(root).getCount() == 13);
	}

	@Test
	public void myShareListsOwnPostsWhosePraiseCounts() {
		tab(3).findViewById(R.id.myshare).performClick();
		MyshareActivity my = started(main.get(), MyshareActivity.class).get();
		View root = my.getWindow().getDecorView();
		waitFor(() -> rows(root).getCount() == 1);
		assertTrue(lines(root).contains("小区的樱花开了"));
		row(root, 0).findViewById(R.id.praisere).performClick();
		waitFor(() -> lines(root).endsWith("分享 2 2 \n"));
		assertTrue(praised(1, 1, 1));
	}

	@Test
	public void myShareAsksAFailedPageAgainAndEndsARefusedRefresh() {
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				StubServer.table("shares").add(JSON.parseObject(String.format("{id:%d,userId:1,content:'分享%d',createtime:'2024-01-01 00:00:00'}", 100 + i, i)));
			}
		}
		tab(3).findViewById(R.id.myshare).performClick();
		MyshareActivity my = started(main.get(), MyshareActivity.class).get();
		View root = my.getWindow().getDecorView();
		waitFor(() -> rows(root).getCount() == 10);
		StubServer.broken.add("/api/share/my-share-list");
		pull(root, false);
		waitForToast("获取分享失败，请检查网络");
		StubServer.broken.remove("/api/share/my-share-list");
		pull(root, false);
		// 1 own share plus 12 added makes 13 once the failed page has been asked for again.
		waitFor(() -> rows(root).getCount() == 13);

		String token = setToken("13800000001", "another");
		pull(root, true);
		// A refresh refused for the token must still end, and the next one reloads the first 10.
		waitForToast("登录已失效，请重新登录");
		setToken("13800000001", token);
		pull(root, true);
		waitFor(() -> rows(root).getCount() == 10);
	}

	@Test
	public void myMarketListsOwnItemsAndSearchesThem() {
		synchronized (StubServer.lock()) {
			// A second item owned by user 1, already sold.
			StubServer.table("trades").add(JSON.parseObject("{id:9,userId:1,categoryId:5,content:'旧沙发',pic:'',minPrice:500,level:3,state:1,createtime:'2024-04-05 09:00:00'}"));
		}
		tab(3).findViewById(R.id.mymarket).performClick();
		MymarketActivity my = started(main.get(), MymarketActivity.class).get();
		View root = my.getWindow().getDecorView();
		waitFor(() -> rows(root).getCount() == 2);
		EditText key = (EditText) my.findViewById(R.id.searchKeyET);
		shadowOf(my).setCurrentFocus(key);
		key.setText("书桌");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyword narrows the user's own items to the desk.
		waitFor(() -> rows(root).getCount() == 1 && lines(root).startsWith("实木书桌"));
		key.setText("平板");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(root).getCount() == 0);
		assertEquals(View.VISIBLE, my.findViewById(R.id.nogoods).getVisibility());
	}

	@Test
	public void myMarketSearchAfterPagingStartsAtItsFirstRowAndPagesThroughItsResults() {
		synchronized (StubServer.lock()) {
			for (int i = 0; i < 12; i++) {
				StubServer.table("trades").add(JSON.parseObject(String.format("{id:%d,userId:1,categoryId:4,content:'商品%d',pic:'',minPrice:10,level:0,state:0,createtime:'2024-01-01 00:00:00'}", 100 + i, i)));
			}
		}
		tab(3).findViewById(R.id.mymarket).performClick();
		MymarketActivity my = started(main.get(), MymarketActivity.class).get();
		View root = my.getWindow().getDecorView();
		waitFor(() -> rows(root).getCount() == 10);
		pull(root, false);
		// Paging shows all 13 of the user's items before the search.
		waitFor(() -> rows(root).getCount() == 13);
		EditText key = (EditText) my.findViewById(R.id.searchKeyET);
		shadowOf(my).setCurrentFocus(key);
		key.setText("商品");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search starts again at its first page: 10 of the 12 matches, without the desk.
		waitFor(() -> rows(root).getCount() == 10 && !lines(root).contains("书桌"));
		pull(root, false);
		waitFor(() -> rows(root).getCount() == 12);
		assertFalse(lines(root).contains("书桌"));
	}
}
