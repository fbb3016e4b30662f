/*
 * Robolectric tests, run against the seeded stub server, of circles. They cover the square and
 * my-circles pages, creating a circle with its avatar upload, and joining, applying, quitting and
 * deleting. They also cover the owner's handling of applicants and members, and a circle's posts
 * with praises, comments, replies and photo publishing. Tests log in by storing a seeded user,
 * build each activity from the intent the previous screen started, and wait on the main looper for
 * answers. They check results both in the views and in the stub's tables, and force failures by
 * adding request paths to the stub's broken set.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.stubserver.StubServer;
import com.welleno.util.TabFragmentHost;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Circles, their posts and members. */
public class CirclesTest extends AppTest {

	/** The user's row in the circle's membership table (state 1 member, 0 applying), or null. */
	private static JSONObject member(int circle, int user) {
		// Reads the membership table under the stub's lock through first(); null means the user
		// neither belongs to the circle nor has applied to it.
		return first("members", m -> m.getIntValue("circleId") == circle && m.getIntValue("userId") == user);
	}

	/** The first row of the table whose key has this value, or null. */
	private static JSONObject row(String table, String key, Object value) {
		// Compares values as strings, so an int value matches a stored number or text alike: value
		// 1 matches a row whose key reads back as "1".
		return first(table, r -> String.valueOf(value).equals(r.getString(key)));
	}

	private static SquareCircleDetailActivity openCircle(String phone, int id) {
		logIn(phone);
		SquareCircleDetailActivity a = Robolectric.buildActivity(SquareCircleDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// The label of the join/quit/delete button stays empty until the circle detail answers, so
		// waiting for it means the screen already knows the user's role.
		waitFor(() -> ((TextView) a.findViewById(R.id.applycircletx)).length() > 0);
		return a;
	}

	@Test
	public void mineTabOpensTheSquareAndMyCirclesAndARowOpensItsCircle() {
		logIn("13800000002");
		// The tab switch to tab 3, the Mine tab that holds the circles entry, is run by idling the
		// looper before the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabFragmentHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.circlela).performClick();
		CircleActivity circles = next(main, CircleActivity.class);

		// The square is the page with the search field, and my circles is the page with the joined
		// list.
		View square = page(circles, R.id.searchKeyET, 0), mine = page(circles, R.id.joinedlistlv, 0);
		waitFor(() -> texts(square).contains("宝妈群") && texts(square).contains("晨跑圈"));
		// A circle the user created is listed apart from the circles the user joined, so it must
		// not show up in the joined list as well.
		waitFor(() -> texts(mine.findViewById(R.id.listlv)).equals("宝妈群\n成员 \n1\n帖子 \n1\n")
				&& texts(mine.findViewById(R.id.joinedlistlv)).contains("晨跑圈"));
		assertFalse(texts(mine.findViewById(R.id.joinedlistlv)).contains("宝妈群"));

		((EditText) square.findViewById(R.id.searchKeyET)).setText("育儿");
		square.findViewById(R.id.searchImg).performClick();
		ListView rows = list(square);
		// Two entries: the pull header plus the single search hit.
		waitFor(() -> rows.getAdapter().getCount() == 2);
		// Position 1 is the search hit, since the header takes position 0.
		rows.performItemClick(null, 1, 0);
		SquareCircleDetailActivity detail = next(circles, SquareCircleDetailActivity.class);
		waitFor(() -> "宝妈群".equals(text(detail, R.id.title)));
		// The logged-in user created this circle, so its action button reads delete.
		assertEquals("删除圈子", text(detail, R.id.applycircletx));
	}

	@Test
	public void createAPrivateCircleWithOnePictureAfterTheChecksInOrder() throws Exception {
		logIn("13800000003");
		ActivityController<CircleActivity> circles = Robolectric.buildActivity(CircleActivity.class).setup();
		circles.get().findViewById(R.id.addCircle).performClick();
		CreateCircleActivity create = next(circles.get(), CreateCircleActivity.class);
		AdapterView<?> grid = (AdapterView<?>) create.findViewById(R.id.picgv);
		create.findViewById(R.id.sentCreate).performClick();
		// The checks run in a fixed order: with no picture the avatar prompt comes first, even
		// though name and brief are empty too.
		assertEquals("请上传一张图片作为圈子头像", ShadowToast.getTextOfLatestToast());

		grid.performItemClick(null, 0, 0);
		// Item 1 of the source dialog picks from the gallery; the ACTION_PICK request is answered
		// with a file URI of a small picture written to the cache.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = jpeg(new File(create.getCacheDir(), "avatar.jpg"));
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The grid grows from the add cell alone to the uploaded picture plus the add cell once
		// the upload answers.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 0);
		// Tapping the add cell again is refused, because a circle has only one avatar.
		assertEquals("只能上传一张图片", ShadowToast.getTextOfLatestToast());

		EditText name = (EditText) create.findViewById(R.id.circleName), brief = (EditText) create.findViewById(R.id.brief);
		// Each step fills name and brief and expects the toast of the next check in order: an
		// empty name, a name the length check rejects, then a brief of just a space, which counts
		// as empty.
		String[][] steps = {{"", "", "请填写圈子名称"}, {"一二三四五六七八九十一二三四五六七八九十", "", "名称不能超过20个字"},
				{"读书会", " ", "请填写圈子简介"}};
		for (String[] step : steps) {
			name.setText(step[0]);
			brief.setText(step[1]);
			create.findViewById(R.id.sentCreate).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// Tapping private shows its tick, and the circle is then stored with type 1.
		create.findViewById(R.id.privateCircle).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.privateCircleImg).getVisibility());
		brief.setText("每月读一本书");
		create.findViewById(R.id.sentCreate).performClick();
		waitForToast("发布成功");
		assertTrue(create.isFinishing());
		JSONObject made = row("circles", "name", "读书会");
		assertEquals(1, made.getIntValue("type"));
		assertEquals(3, made.getIntValue("creatorId"));
		assertEquals("每月读一本书", made.getString("descript"));
		// The stored picture is the name the upload returned, which starts with up.
		assertTrue(made.getString("pic").startsWith("up"));

		// Cycling the circles screen through stop and restart reloads my circles, so the new
		// circle shows up.
		circles.pause().stop().restart().start().resume();
		View mine = page(circles.get(), R.id.joinedlistlv, 0);
		waitFor(() -> texts(mine.findViewById(R.id.listlv)).contains("读书会"));
	}

	@Test
	public void aFailedAvatarUploadClosesItsDialogAndSaysSo() throws Exception {
		logIn("13800000003");
		ActivityController<CreateCircleActivity> c = Robolectric.buildActivity(CreateCircleActivity.class).setup();
		CreateCircleActivity create = c.get();
		AdapterView<?> grid = (AdapterView<?>) create.findViewById(R.id.picgv);
		// The single-upload path fails, so the picture never joins the grid and the progress
		// dialog must be dismissed.
		StubServer.broken.add("/ajaxfileupload");
		grid.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		File picture = jpeg(new File(create.getCacheDir(), "avatar.jpg"));
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitForToast("图片上传失败，请重试！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, grid.getAdapter().getCount());

		// a batch of pictures handed over by the picker is uploaded on resume
		ShadowToast.reset();
		StubServer.broken.add("/ajaxfileupload/batch");
		com.welleno.util.Bimp.drr.add(picture.getPath());
		// Paths placed in Bimp.drr are uploaded as a batch when the screen resumes; with the batch
		// path failing too, the same toast shows, the dialog closes and the grid keeps only its
		// add cell.
		c.pause().resume();
		waitForToast("图片上传失败，请重试！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void aNonMemberIsKeptOutThenJoinsAPublicCircle() {
		SquareCircleDetailActivity a = openCircle("13800000003", 1);
		// A non-member of public circle 1 sees the join label and a member count of 2.
		assertEquals("加入圈子", text(a, R.id.applycircletx));
		assertEquals("2", text(a, R.id.mbnumber));
		for (int id : new int[]{R.id.circlenote, R.id.memberrl}) {
			ShadowToast.reset();
			// The posts and members areas only toast for a non-member, and start no activity.
			a.findViewById(id).performClick();
			assertEquals("无权访问，请加入圈子！", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		}
		a.findViewById(R.id.applybtn).performClick();
		// Joining a public circle takes effect at once: the membership is stored with state 1 and
		// the screen finishes.
		waitForToast("申请成功,欢迎加入圈子！");
		assertTrue(a.isFinishing());
		assertEquals(1, member(1, 3).getIntValue("state"));
	}

	@Test
	public void beforeTheCirclesDetailArrivedItsAreasDoNothing() {
		// With the detail load failing, the posts, members and apply areas must ignore taps rather
		// than act on a detail that never came.
		StubServer.broken.add("/api/circle/circle-detail");
		logIn("13800000003");
		SquareCircleDetailActivity a = Robolectric.buildActivity(SquareCircleDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		waitForToast("获取详情失败，请检查网络");
		for (int id : new int[]{R.id.circlenote, R.id.memberrl, R.id.applybtn}) {
			a.findViewById(id).performClick();
		}
		// Lets any request a tap might have sent answer before the checks, so a late join or start
		// would be caught.
		waitFor(() -> true);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertEquals(null, member(1, 3));
	}

	@Test
	public void applyingToAPrivateCircleNeedsAReason() {
		// Circle 2 is private, so applying opens a screen that asks for a reason, and the
		// application is stored with state 0 to wait for the owner.
		SquareCircleDetailActivity a = openCircle("13800000004", 2);
		a.findViewById(R.id.applybtn).performClick();
		ApplyCircleActivity apply = next(a, ApplyCircleActivity.class);
		apply.findViewById(R.id.sendBtn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.contentEdit)).setText("想认识邻居宝妈");
		apply.findViewById(R.id.sendBtn).performClick();
		waitForToast("申请成功,等待圈主审核！");
		assertTrue(apply.isFinishing());
		assertEquals(0, member(2, 4).getIntValue("state"));
		assertEquals("想认识邻居宝妈", member(2, 4).getString("reason"));
	}

	@Test
	public void aMemberQuitsAndTheOwnerDeletesACircle() {
		SquareCircleDetailActivity a = openCircle("13800000002", 1);
		assertEquals("退出圈子", text(a, R.id.applycircletx));
		a.findViewById(R.id.applybtn).performClick();
		// The quit toast is already there right after the click, while the screen only finishes
		// later and the membership row is then gone.
		assertEquals("退出圈子成功", ShadowToast.getTextOfLatestToast());
		waitFor(a::isFinishing);
		assertEquals(null, member(1, 2));

		// The creator of circle 1 sees delete; deleting removes the circle's row and every post
		// row that belongs to the circle.
		SquareCircleDetailActivity owner = openCircle("13800000001", 1);
		assertEquals("删除圈子", text(owner, R.id.applycircletx));
		owner.findViewById(R.id.applybtn).performClick();
		assertEquals("删除圈子成功", ShadowToast.getTextOfLatestToast());
		waitFor(owner::isFinishing);
		assertEquals(null, row("circles", "id", 1));
		assertEquals(null, row("contents", "circleId", 1));
	}

	@Test
	public void theOwnerRefusesPassesAndRemovesMembersButNotHimself() {
		synchronized (StubServer.lock()) {
			// Adds a second applicant to circle 2, user 4 with state 0, so the owner has two
			// applicants to handle.
			StubServer.table("members").add(new JSONObject().fluentPut("id", 9).fluentPut("circleId", 2).fluentPut("userId", 4)
					.fluentPut("state", 0).fluentPut("reason", "新来的").fluentPut("createtime", "2024-04-07 10:00:00"));
		}
		SquareCircleDetailActivity square = openCircle("13800000002", 2);
		square.findViewById(R.id.memberrl).performClick();
		// The members area finishes the square screen and starts CircleDetailActivity, which is
		// built here from that intent.
		assertTrue(square.isFinishing());
		Intent started = shadowOf(square).getNextStartedActivity();
		// Selecting pager page 1, the members page, makes its fragment view exist so that page()
		// can find it.
		CircleDetailActivity a = Robolectric.buildActivity(CircleDetailActivity.class, started).setup().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		View members = page(a, R.id.membergv, 0);
		AdapterView<?> memberGv = (AdapterView<?>) members.findViewById(R.id.membergv), applyGv = (AdapterView<?>) members.findViewById(R.id.applyMembergv);
		// Members and applicants are separate grids; at the start the owner is the only member.
		waitFor(() -> texts(memberGv).equals("李四\n") && texts(applyGv).equals("王五\n赵六\n"));

		applyGv.performItemClick(null, 0, 0);
		// Tapping an applicant shows the reason stored on the server in the dialog.
		assertEquals("申请理由:我家宝宝三个月，想交流经验", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button refuses: the application row is deleted and the applicant leaves the
		// grid, so the remaining applicant moves to position 0.
		clickDialog(AlertDialog.BUTTON_NEGATIVE);
		waitFor(() -> member(2, 3) == null && texts(applyGv).equals("赵六\n"));
		applyGv.performItemClick(null, 0, 0);
		// The positive button passes: the state becomes 1 and the user moves from the applicants
		// grid to the members grid.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> member(2, 4).getIntValue("state") == 1 && texts(memberGv).equals("李四\n赵六\n") && texts(applyGv).isEmpty());

		memberGv.performItemClick(null, 0, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Position 0 is the owner, and removing the owner is refused with a toast.
		assertEquals("圈主不能剔除自己", ShadowToast.getTextOfLatestToast());
		memberGv.performItemClick(null, 1, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Removing position 1 deletes that member's row, while the owner's own membership stays at
		// state 1.
		waitFor(() -> member(2, 4) == null && texts(memberGv).equals("李四\n"));
		assertEquals(1, member(2, 2).getIntValue("state"));
	}

	@Test
	public void theOwnersNextAnswerFindsItsApplicantOrMemberAfterAnEarlierOneShiftedTheList() {
		// Besides the extra applicant, user 1 is made a second member, so both grids hold two
		// entries and each removal shifts the later positions.
		synchronized (StubServer.lock()) {
			StubServer.table("members").add(new JSONObject().fluentPut("id", 9).fluentPut("circleId", 2).fluentPut("userId", 4)
					.fluentPut("state", 0).fluentPut("reason", "新来的").fluentPut("createtime", "2024-04-07 10:00:00"));
			StubServer.table("members").add(new JSONObject().fluentPut("id", 10).fluentPut("circleId", 2).fluentPut("userId", 1)
					.fluentPut("state", 1).fluentPut("reason", "").fluentPut("createtime", "2024-04-07 11:00:00"));
		}
		logIn("13800000002");
		// Opened directly with the circle id and creatorId 2, the logged-in user's id, so the
		// screen shows owner actions.
		CircleDetailActivity a = Robolectric.buildActivity(CircleDetailActivity.class,
				new Intent().putExtra("id", 2).putExtra("creatorId", 2)).setup().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		View members = page(a, R.id.membergv, 0);
		AdapterView<?> memberGv = (AdapterView<?>) members.findViewById(R.id.membergv), applyGv = (AdapterView<?>) members.findViewById(R.id.applyMembergv);
		waitFor(() -> texts(memberGv).equals("李四\n张三\n") && texts(applyGv).equals("王五\n赵六\n"));

		// 王五 is refused; 赵六 is tapped before that answer arrives and confirmed after it
		applyGv.performItemClick(null, 0, 0);
		// The first applicant is refused and, before that answer arrives, position 1 is tapped to
		// open the second applicant's dialog. Once the first leaves, the second sits at position
		// 0, so confirming the held dialog must still act on the applicant it was opened for.
		clickThenTap(AlertDialog.BUTTON_NEGATIVE, applyGv, 1);
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> member(2, 3) == null && texts(applyGv).equals("赵六\n"));
		next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> member(2, 4).getIntValue("state") == 1 && texts(memberGv).equals("李四\n张三\n赵六\n") && texts(applyGv).isEmpty());

		// likewise 张三 is removed, then 赵六
		memberGv.performItemClick(null, 1, 0);
		// The member at position 1 is removed, and position 2 is tapped before that answer. The
		// held dialog must then remove the member it showed, even though that member has since
		// moved to position 1.
		clickThenTap(AlertDialog.BUTTON_POSITIVE, memberGv, 2);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> member(2, 1) == null && texts(memberGv).equals("李四\n赵六\n"));
		last.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> member(2, 4) == null && texts(memberGv).equals("李四\n"));
	}

	/** A member of circle 1 opens it from its page: the posts tab of CircleDetailActivity. */
	private static ActivityController<CircleDetailActivity> openPosts(String phone) {
		SquareCircleDetailActivity square = openCircle(phone, 1);
		square.findViewById(R.id.circlenote).performClick();
		assertTrue(square.isFinishing());
		// The posts area finishes the square detail and starts CircleDetailActivity; the
		// controller is returned so tests can pause and resume that screen.
		return Robolectric.buildActivity(CircleDetailActivity.class, shadowOf(square).getNextStartedActivity()).setup();
	}

	private static ListView rows(Activity a) {
		// The posts page is the one holding the publish button; a count above one means posts have
		// loaded beside the header.
		ListView rows = list(page(a, R.id.goPublishImg, 0));
		waitFor(() -> rows.getAdapter().getCount() > 1);
		return rows;
	}

	private static String praises(ListView rows, int position) {
		// Binds a fresh row view and reads its praise-count text.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.praisetv)).getText().toString();
	}

	@Test
	public void aMemberReadsThePostsAndPraisesAndUnpraisesOne() {
		CircleDetailActivity a = openPosts("13800000002").get();
		ListView rows = rows(a);
		// The pull header plus the circle's two posts.
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(texts(rows.getAdapter().getView(1, null, rows)).startsWith("李四\n"));
		assertTrue(texts(rows.getAdapter().getView(1, null, rows)).contains("下雨天改去健身房"));
		assertEquals("1", praises(rows, 2));

		// Praising from the row's praise area raises the count from 1 to 2 and adds a type-2
		// praise for post 1; a second tap takes it back off the count and the server.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.praisere).performClick();
		waitFor(() -> "2".equals(praises(rows, 2)));
		assertEquals(2, StubServer.table("praises").stream().filter(p -> ((JSONObject) p).getIntValue("type") == 2
				&& ((JSONObject) p).getIntValue("referId") == 1).count());
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.praisere).performClick();
		waitFor(() -> "1".equals(praises(rows, 2)));
		assertEquals(null, StubServer.table("praises").stream().filter(p -> ((JSONObject) p).getIntValue("userId") == 2
				&& ((JSONObject) p).getIntValue("type") == 2).findFirst().orElse(null));

		// An updateShare broadcast carrying an empty Share must leave the list alone, so it keeps
		// its three entries.
		a.sendBroadcast(new Intent("updateShare").setPackage(a.getPackageName()).putExtra("share", new com.welleno.community.pojo.Share()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, rows.getAdapter().getCount());
		View members = page(a, R.id.membergv, 0);
		// A member who is not the owner sees both members listed and the applicant section hidden.
		waitFor(() -> texts(members.findViewById(R.id.membergv)).equals("张三\n李四\n"));
		assertEquals(View.GONE, members.findViewById(R.id.applytx).getVisibility());
	}

	@Test
	public void aLoggedOutVisitorReadsTheCirclesPostsAndTapsBeforeItsAnswerDoNothing() {
		// With nobody logged in and the circle detail failing, the publish button, a row tap and a
		// comment tap must all start nothing.
		StubServer.broken.add("/api/circle/circle-detail");
		ActivityController<CircleDetailActivity> c = Robolectric.buildActivity(CircleDetailActivity.class,
				new Intent().putExtra("id", 1)).setup();
		ListView rows = rows(c.get());
		waitFor(() -> texts(rows).contains("今天跑了5公里"));
		page(c.get(), R.id.goPublishImg, 0).findViewById(R.id.goPublishImg).performClick();
		rows.performItemClick(null, 1, 0);
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.commendre).performClick();
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());

		StubServer.broken.remove("/api/circle/circle-detail");
		// Once the detail loads on resume, a visitor's row tap leads to the circle's square
		// screen, which offers joining.
		c.pause().resume();
		waitFor(() -> true);
		rows.performItemClick(null, 1, 0);
		SquareCircleDetailActivity square = next(c.get(), SquareCircleDetailActivity.class);
		waitFor(() -> "加入圈子".equals(text(square, R.id.applycircletx)));
	}

	@Test
	public void aTapOnAPostsPictureOpensTheViewer() {
		synchronized (StubServer.lock()) {
			// Post 2 is given two pictures, so its row shows a picture grid with two cells.
			find("contents", 2).put("pic", "a.jpg,b.jpg");
		}
		CircleDetailActivity a = openPosts("13800000002").get();
		ListView rows = rows(a);
		AdapterView<?>[] grid = new AdapterView<?>[1];
		// Searches the laid-out rows for a visible picture grid with both of its cells laid out,
		// waiting until layout has produced one.
		waitFor(() -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				View g = rows.getChildAt(i).findViewById(R.id.picgv);
				if (g != null && g.getVisibility() == View.VISIBLE && ((AdapterView<?>) g).getChildCount() == 2) grid[0] = (AdapterView<?>) g;
			}
			return grid[0] != null;
		});
		View cell = grid[0].getChildAt(1);
		// The touch is placed at the centre of the second cell, in the grid's own coordinates.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// A real down/up pair is dispatched instead of performItemClick, so the grid's own touch
		// handling decides which cell was tapped.
		grid[0].dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		grid[0].dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		// Idling the looper a second ahead runs the click that the touch handling posts after the
		// up event.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		Intent viewer = shadowOf(a).getNextStartedActivity();
		assertEquals(uk.co.senab.photoview.ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer opens at the tapped picture, index 1.
		assertEquals(1, viewer.getIntExtra("image_index", -1));
	}

	@Test
	public void aPostsDetailTakesAReplyAndACommentAndItsOwnerDeletesIt() {
		CircleDetailActivity a = openPosts("13800000001").get();
		ListView rows = rows(a);
		// Position 2, after the header and the first row, is post 1, the post whose detail is
		// checked and deleted below.
		rows.performItemClick(null, 2, 0);
		CircleNoteDetailActivity detail = next(a, CircleNoteDetailActivity.class);
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.listlv)).getRefreshableView();
		waitFor(() -> true);
		detail.findViewById(R.id.commendre).performClick(); // its praise and comment loads race to set the list
		// The tab's list then holds both the post's own text and the seeded comment.
		waitFor(() -> texts(list).contains("今天跑了5公里") && texts(list).contains("明早一起"));

		list.performItemClick(null, 2, 0);
		SendCommentActivity reply = next(detail, SendCommentActivity.class);
		// Tapping a comment opens a reply whose hint names that comment's author, and the reply is
		// stored with that comment's id, 2, as replyId.
		assertEquals("回复 李四", ((TextView) reply.findViewById(R.id.contentEdit)).getHint().toString());
		((EditText) reply.findViewById(R.id.contentEdit)).setText("好的");
		reply.findViewById(R.id.sendbtn).performClick();
		waitForToast("发布成功");
		assertEquals(2, row("comments", "content", "好的").getIntValue("replyId"));

		// The bar's comment button comments on the post itself: the comment is stored with type 2
		// and referId 1, the post's id.
		detail.findViewById(R.id.commendreBt).performClick();
		SendCommentActivity comment = next(detail, SendCommentActivity.class);
		((EditText) comment.findViewById(R.id.contentEdit)).setText("加油");
		comment.findViewById(R.id.sendbtn).performClick();
		waitFor(comment::isFinishing);
		JSONObject c = row("comments", "content", "加油");
		assertEquals(2, c.getIntValue("type"));
		assertEquals(1, c.getIntValue("referId"));

		// Praising from the post's row puts the user's name into the shown praise list.
		list.getAdapter().getView(1, null, list).findViewById(R.id.praisere).performClick();
		waitFor(() -> texts(list).contains("张三"));
		// The owner's more menu offers delete; deleting finishes the detail and removes post 1
		// from the server.
		detail.findViewById(R.id.detail_more_choose).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_delete).performClick();
		waitForToast("删除成功！");
		assertTrue(detail.isFinishing());
		assertEquals(null, row("contents", "id", 1));
	}

	@Test
	public void aPraiseAnswerLeavesTheCommentTabsListUntilItsTabIsTapped() {
		// With the comment list failing, the list stays empty after the post's text arrives;
		// tapping the praise area then fills it with the praise list's single row.
		StubServer.broken.add("/api/comment/circle-list");
		logIn("13800000001");
		CircleNoteDetailActivity d = Robolectric.buildActivity(CircleNoteDetailActivity.class,
				new Intent().putExtra("id", 1)).setup().get();
		View root = d.findViewById(android.R.id.content);
		waitFor(() -> "今天跑了5公里".equals(text(d, R.id.contenttv)));
		assertEquals(0, rows(root).getCount());
		d.findViewById(R.id.praisere).performClick();
		waitFor(() -> rows(root).getCount() == 1 && texts(row(root, 0)).contains("张三"));
	}

	@Test
	public void aPostsBarWaitsForItsDetailAndCancelsAPraiseThatIsNotLoaded() {
		// With the post detail and praise loads failing, the share, praise and comment buttons
		// must do nothing: no new share sheet is shown and no activity starts.
		StubServer.broken.add("/api/circle/content-detail");
		StubServer.broken.add("/api/praise/circle-list");
		logIn("13800000001");
		ActivityController<CircleNoteDetailActivity> c = Robolectric.buildActivity(CircleNoteDetailActivity.class,
				new Intent().putExtra("id", 1)).setup();
		CircleNoteDetailActivity d = c.get();
		waitFor(() -> true);
		cn.sharesdk.onekeyshare.OnekeyShare shared = cn.sharesdk.onekeyshare.OnekeyShare.getLastShown();
		for (int id : new int[]{R.id.transferSend, R.id.praisereBt, R.id.commendreBt}) {
			d.findViewById(id).performClick();
		}
		assertEquals(shared, cn.sharesdk.onekeyshare.OnekeyShare.getLastShown());
		assertEquals(null, shadowOf(d).getNextStartedActivity());

		StubServer.broken.remove("/api/circle/content-detail");
		c.pause().resume();
		// After the detail loads on resume, the praise button offers to cancel the user's praise.
		// The praise list still fails, so cancelling relies on the detail alone: the count goes
		// from 1 to 0 and the praise row is deleted.
		waitFor(() -> "取消点赞".equals(text(d, R.id.praisebtn)));
		d.findViewById(R.id.transferSend).performClick();
		// The share sheet now opens, with no image URL for this post.
		assertEquals(null, cn.sharesdk.onekeyshare.OnekeyShare.getLastShown().imageUrl);
		assertEquals("1", text(d, R.id.praisetv).trim());
		d.findViewById(R.id.praisereBt).performClick();
		waitFor(() -> "点赞".equals(text(d, R.id.praisebtn)));
		assertEquals("0", text(d, R.id.praisetv));
		assertEquals(null, first("praises", p -> p.getIntValue("type") == 2 && p.getIntValue("userId") == 1));
	}

	@Test
	public void aMemberPublishesAPostWithAPhotoThatThenLeadsTheList() throws Exception {
		ActivityController<CircleDetailActivity> c = openPosts("13800000001");
		page(c.get(), R.id.goPublishImg, 0).findViewById(R.id.goPublishImg).performClick();
		PublishCircleActivity publish = next(c.get(), PublishCircleActivity.class);
		// Sending with empty content is refused with a toast.
		publish.findViewById(R.id.sendBtn).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.picgv);
		for (int n = 1; n <= 2; n++) {
			// The last grid cell is the add cell; dialog item 0 takes a photo, and the camera's
			// EXTRA_OUTPUT file is written before the OK result is delivered.
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
			jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Two photos plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());
		// A long press on the first photo, once confirmed, removes it both from the grid and from
		// the Bimp.drr staging list.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, com.welleno.util.Bimp.drr.size());
		publish.findViewById(R.id.sendBtn).performClick(); // refused before the upload: the photo goes with the next send
		waitForToast("内容不能为空");

		((EditText) publish.findViewById(R.id.contentEdit)).setText("跑完拉伸");
		publish.findViewById(R.id.sendBtn).performClick();
		waitForToast("发布成功");
		assertTrue(publish.isFinishing());
		JSONObject post = row("contents", "descript", "跑完拉伸");
		assertEquals(1, post.getIntValue("circleId"));
		// A single uploaded name with no comma, so only the one remaining photo was sent.
		assertTrue(post.getString("pic").matches("up[^,]+"));

		// Resuming the posts screen reloads it with the new post first, at position 1 after the
		// header.
		c.pause().resume();
		ListView rows = rows(c.get());
		waitFor(() -> texts(rows.getAdapter().getView(1, null, rows)).contains("跑完拉伸"));
	}

	@Test
	public void aCancelledCameraStagesNothingAndARefusedOrFailedSendKeepsThePhoto() throws Exception {
		ActivityController<CircleDetailActivity> c = openPosts("13800000001");
		page(c.get(), R.id.goPublishImg, 0).findViewById(R.id.goPublishImg).performClick();
		PublishCircleActivity publish = next(c.get(), PublishCircleActivity.class);
		AdapterView<?> grid = (AdapterView<?>) publish.findViewById(R.id.picgv);
		// A cancelled camera result stages nothing; an OK result stages one path, with the picture
		// file written first.
		for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
			if (result == Activity.RESULT_OK) jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
			shadowOf(publish).receiveResult(camera, result, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(result == Activity.RESULT_OK ? 1 : 0, com.welleno.util.Bimp.drr.size());
		}
		// One photo plus the add cell.
		assertEquals(2, grid.getAdapter().getCount());

		publish.findViewById(R.id.sendBtn).performClick(); // refused before any upload
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The staged photo is kept for the next send.
		assertEquals(1, com.welleno.util.Bimp.drr.size());
		((EditText) publish.findViewById(R.id.contentEdit)).setText("雨天也跑");
		// A failed batch upload keeps the photo staged and the screen open, so the next send, with
		// the path working again, posts the post with that photo.
		StubServer.broken.add("/ajaxfileupload/batch");
		publish.findViewById(R.id.sendBtn).performClick();
		waitForToast("图片上传失败，请重试！");
		assertEquals(1, com.welleno.util.Bimp.drr.size());
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(publish.isFinishing());

		StubServer.broken.remove("/ajaxfileupload/batch");
		publish.findViewById(R.id.sendBtn).performClick();
		waitForToast("发布成功");
		assertTrue(row("contents", "descript", "雨天也跑").getString("pic").matches("up[^,]+"));
	}

	/** Clicks this button of the latest alert dialog, then taps the grid's item before the request it sends can answer. */
	private static void clickThenTap(int button, AdapterView<?> grid, int position) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Posting the tap queues it behind whatever the click posted, and idling runs both now,
		// while the answer to the click's request still has to be posted from a worker thread.
		new Handler(Looper.getMainLooper()).post(() -> grid.performItemClick(null, position, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
