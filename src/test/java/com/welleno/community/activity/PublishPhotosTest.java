/*
 * Drives the publish flow end to end under Robolectric. A cloud page's publish button opens the
 * PlayOutActivity menu, whose entries open the help, share and market publish screens. Photos are
 * staged in the static list Bimp.drr through the grid's add cell, either from the selector or the
 * camera, and are removed by long press or by the delete button. On send, the screen checks its
 * fields, uploads the staged photos in one batch and posts the row. The tests then read
 * StubServer's tables and fetch each saved name from the image server. Adding a path to
 * StubServer.broken makes that endpoint fail until it is removed.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.photoselector.ui.PhotoSelectorActivity;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.community.pojo.Share;
import com.welleno.stubserver.StubServer;
import com.welleno.util.Bimp;
import com.welleno.util.TabFragmentHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.ImagePagerActivity;

/** The publish menu, the photos of the publish screens, and publishing help, shares and market items. */
public class PublishPhotosTest extends AppTest {

	/**
	 * Writes a blank 8 by 8 PNG into the app's cache directory and returns its path. Calling it
	 * again with the same name overwrites that file.
	 */
	private static String png(String name) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** The main screen's cloud tab with the page at this position (0 help, 1 share, 2 market) loaded. */
	private static View cloudPage(MainActivity main, int position) {
		((TabFragmentHost) main.findViewById(R.id.tabhost)).setCurrentTab(1);
		// Idling the main looper after switching tabs lets the tab's fragment attach before the
		// pager is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// false jumps straight to the page with no smooth scroll; the second idle lets that page
		// create its view.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position).getView();
		// The page counts as loaded only once its list shows at least one row.
		waitFor(() -> rows(page).getCount() > 0);
		return page;
	}

	/** Taps the publish menu's entry, which closes the menu and opens its publish screen. */
	private static <T extends Activity> T choose(PlayOutActivity menu, int entry, Class<T> type) {
		menu.findViewById(entry).performClick();
		// The menu must already be finishing when the click returns.
		assertTrue(menu.isFinishing());
		return next(menu, type);
	}

	private static <T extends Activity> T open(int entry, Class<T> type) {
		// Builds a fresh menu on its own, so tests that do not need a cloud page reach a publish
		// screen directly.
		return choose(Robolectric.buildActivity(PlayOutActivity.class).setup().get(), entry, type);
	}

	/** Taps the grid's add cell, picks "选择图片" and hands the files over as the selector does; answers the selector's "num". */
	private static int pick(Activity a, String... paths) {
		GridView gv = (GridView) a.findViewById(R.id.picgv);
		// The add cell is always the grid's last position, after every staged photo.
		gv.performItemClick(null, gv.getAdapter().getCount() - 1, 0);
		// Item 1 of the chooser dialog is the selector; item 0 is the camera, as cancelCamera uses
		// it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent selector = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), selector.getComponent().getClassName());
		// The paths go into Bimp.drr before the result is delivered, so the screen's result
		// handling finds them already staged.
		Bimp.drr.addAll(Arrays.asList(paths));
		shadowOf(a).receiveResult(selector, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// num is read from the intent sent before this pick's paths were added. With nothing
		// staged it is 9; after seven photos it is 2, so it is 9 minus the photos already staged.
		// It is -1 if the extra is absent.
		return selector.getIntExtra("num", -1);
	}

	private static void send(Activity a, String content) {
		((EditText) a.findViewById(R.id.contentEdit)).setText(content);
		a.findViewById(R.id.sendBtn).performClick();
	}

	private static void waitForLabels(Activity a, int count) {
		GridView labels = (GridView) a.findViewById(R.id.labelgv);
		// Labels load from the server, so the adapter can be null or short for a while.
		waitFor(() -> labels.getAdapter() != null && labels.getAdapter().getCount() == count);
	}

	private static void tap(Activity a, int grid, int position) {
		((GridView) a.findViewById(grid)).performItemClick(null, position, 0);
	}

	private static JSONArray table(String name) {
		synchronized (StubServer.lock()) {
			// The rows are copied while holding the lock, so later reads never race the server
			// threads that change the table.
			return new JSONArray(new ArrayList<>(StubServer.table(name)));
		}
	}

	private static JSONObject last(String name) {
		JSONArray rows = table(name);
		return rows.getJSONObject(rows.size() - 1);
	}

	/** The row's pictures, each uploaded: the image server serves every saved name. */
	private static void assertUploaded(JSONObject row, int count) throws IOException {
		// pic holds the saved names joined by commas; a row with no photos gives one empty name.
		List<String> names = Arrays.asList(row.getString("pic").split(","));
		assertEquals(count, names.size());
		for (String name : names) {
			// The image URL is the welleno.img base, the name, then "@75Q.jpg". openStream throws
			// IOException if the server cannot serve it, which fails the test.
			new URL(System.getProperty("welleno.img") + name + "@75Q.jpg").openStream().close();
		}
	}

	@Test
	public void theCloudPagesOpenTheMenuWhichOpensThePublishScreensOrCloses() {
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] entries = {R.id.publishHelpla, R.id.publishSharela, R.id.publishMarketla};
		List<Class<? extends Activity>> screens = Arrays.asList(PublishHelpActivity.class, PublishShareActivity.class,
				PublishSecondHandActivity.class);
		// Position i of the cloud pager and entry i of the menu both lead to the publish screen at
		// the same index of screens.
		for (int i = 0; i < 3; i++) {
			cloudPage(main, i).findViewById(R.id.goPublishImg).performClick();
			choose(next(main, PlayOutActivity.class), entries[i], screens.get(i));
		}
		PlayOutActivity menu = Robolectric.buildActivity(PlayOutActivity.class).setup().get();
		// This menu is closed without choosing an entry.
		menu.findViewById(R.id.finishre).performClick();
		// Advances looper time by 300 ms so work posted with a delay has run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(menu.isFinishing());
		// Closing the menu starts no other screen.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void aShareWithPickedAndCameraPhotosIsUploadedPostedAndPutAtTheTopOfTheShareListAndMyShares() throws IOException {
		logIn("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View shares = cloudPage(main, 1);
		MyshareActivity mine = Robolectric.buildActivity(MyshareActivity.class).setup().get();
		// The user's own share list holds one row before the new share.
		waitFor(() -> rows(mine.getWindow().getDecorView()).getCount() == 1);
		shares.findViewById(R.id.goPublishImg).performClick();
		PublishShareActivity a = choose(next(main, PlayOutActivity.class), R.id.publishSharela, PublishShareActivity.class);
		GridView gv = (GridView) a.findViewById(R.id.picgv);
		String p1 = png("p1"), p2 = png("p2");
		// Nothing was staged yet, so the selector was asked for 9. The grid then has the two
		// photos plus the add cell.
		assertEquals(9, pick(a, p1, p2));
		assertEquals(3, gv.getAdapter().getCount());

		// the camera writes its photo to the file the intent names
		tap(a, R.id.picgv, 2);
		// Item 0 of the chooser dialog opens the camera; its intent names the output file through
		// EXTRA_OUTPUT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String shot = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(new File(png("shot")).renameTo(new File(shot)));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The camera photo is appended after the picked ones, and the grid grows to three photos
		// plus the add cell.
		assertEquals(Arrays.asList(p1, p2, shot), Bimp.drr);
		assertEquals(4, gv.getAdapter().getCount());

		// a photo opens in the viewer, from the local files
		tap(a, R.id.picgv, 1);
		// Position 1 is the second photo, so the viewer opens on index 1 and shows "2/3", counting
		// from 1 out of three photos.
		ImagePagerActivity pager = next(a, ImagePagerActivity.class);
		assertEquals(Arrays.asList("file://" + p1, "file://" + p2, "file://" + shot),
				pager.getIntent().getStringArrayListExtra("image_urls"));
		assertEquals("2/3", text(pager, R.id.indicator));

		// a long press deletes the photo from the grid and from what is uploaded
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
		// Confirming removes the first photo, p1, leaving two photos plus the add cell.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(p2, shot), Bimp.drr);
		assertEquals(3, gv.getAdapter().getCount());

		send(a, ""); // refused before the upload: the photos go with the next send
		waitForToast("内容不能为空");
		send(a, "闲置的婴儿车送人");
		// The counter shows the content's length out of 500; the text sent has 8 characters.
		assertEquals("8/500", text(a, R.id.tv_share_limit));
		waitForToast("发布成功");
		assertTrue(a.isFinishing());
		JSONObject row = last("shares");
		assertEquals("闲置的婴儿车送人", row.getString("content"));
		assertEquals(1, row.getIntValue("userId"));
		// Two names were uploaded, matching the two photos left after the deletion.
		assertUploaded(row, 2);
		// The screen announces the new share with an "updateShare" broadcast carrying a Share
		// whose pic matches the posted row.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "updateShare".equals(i.getAction())).findFirst().get();
		assertEquals(row.getString("pic"), ((Share) update.getSerializableExtra("share")).getPic());
		// Idling delivers the broadcast, so both the cloud share page and the user's share list
		// show the new share at row 0.
		shadowOf(Looper.getMainLooper()).idle();
		for (ListAdapter list : new ListAdapter[]{rows(shares), rows(mine.getWindow().getDecorView())}) {
			assertTrue(texts(list.getView(0, null, null)).contains("闲置的婴儿车送人"));
		}
		assertEquals(2, rows(mine.getWindow().getDecorView()).getCount());
	}

	@Test
	public void shareChecksAtMostNinePhotosAndTheServersRefusal() throws IOException {
		logIn("13800000001");
		PublishShareActivity a = open(R.id.publishSharela, PublishShareActivity.class);
		// Content made only of a space is refused like empty content.
		send(a, " ");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		// Giving the user a different token makes the server refuse the post. The screen stays
		// open and the shares table keeps its two rows.
		setToken("13800000001", "another");
		send(a, "有人要旧书吗");
		waitForToast("登录已失效，请重新登录");
		assertFalse(a.isFinishing());
		assertEquals(2, table("shares").size());

		String[] seven = new String[7];
		for (int i = 0; i < 7; i++) seven[i] = png("n" + i);
		// Seven photos with none staged: the selector is asked for 9. The next pick sees seven
		// staged and is asked for 2.
		assertEquals(9, pick(a, seven));
		assertEquals(2, pick(a, png("n7"), png("n8")));
		GridView gv = (GridView) a.findViewById(R.id.picgv);
		// Nine photos plus the add cell give 10 cells; the cell at position 9, after the photos,
		// shows no drawable.
		assertEquals(10, gv.getAdapter().getCount());
		assertNull(((ImageView) gv.getAdapter().getView(9, null, gv).findViewById(R.id.PhotoIv)).getDrawable());
	}

	/** Taps the grid's add cell at this position, chooses the camera, and cancels it. */
	private static void cancelCamera(Activity a, int addCell) {
		tap(a, R.id.picgv, addCell);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// A cancelled camera result is delivered for the intent the screen just started.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shareKeepsItsPhotosThroughABlankTextACancelledCameraAndAFailedUpload() throws IOException {
		logIn("13800000001");
		PublishShareActivity a = open(R.id.publishSharela, PublishShareActivity.class);
		GridView gv = (GridView) a.findViewById(R.id.picgv);
		String p1 = png("k1");
		pick(a, p1);
		send(a, ""); // refused before any upload
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Lets pending work run, so any upload started by the refused send would have changed the
		// staged list by now.
		waitFor(() -> true);
		assertEquals(Arrays.asList(p1), Bimp.drr);

		// With one photo staged, the add cell sits at position 1.
		cancelCamera(a, 1);
		assertEquals(Arrays.asList(p1), Bimp.drr);
		assertEquals(2, gv.getAdapter().getCount());

		// The batch upload endpoint fails, so the photo must stay staged for the retry.
		StubServer.broken.add("/ajaxfileupload/batch");
		send(a, "旧书架送人");
		waitForToast("图片上传失败，请重试！");
		assertEquals(Arrays.asList(p1), Bimp.drr);
		StubServer.broken.remove("/ajaxfileupload/batch");
		send(a, "旧书架送人");
		waitForToast("发布成功");
		assertUploaded(last("shares"), 1);
	}

	@Test
	public void aSendAfterARefusedOneWithNewPhotosPostsOnlyTheNewPhotos() throws IOException {
		logIn("13800000001");
		PublishShareActivity a = open(R.id.publishSharela, PublishShareActivity.class);
		// setToken returns the user's old token, which is put back once the refusal has been seen.
		String token = setToken("13800000001", "another");
		pick(a, png("r1"));
		send(a, "有人要旧书吗");
		waitForToast("登录已失效，请重新登录");
		setToken("13800000001", token);
		pick(a, png("r2"));
		// After the refused post, only the new photo is staged: one photo plus the add cell.
		assertEquals(2, ((GridView) a.findViewById(R.id.picgv)).getAdapter().getCount());
		send(a, "有人要旧书吗");
		waitForToast("发布成功");
		// The post carries one name, that of the second photo only.
		assertUploaded(last("shares"), 1);
	}

	@Test
	public void aCommonHelpPostWithALabelAndAPhotoIsPublished() throws IOException {
		logIn("13800000001");
		PublishHelpActivity h = open(R.id.publishHelpla, PublishHelpActivity.class);
		// Help has three labels to choose from.
		waitForLabels(h, 3);
		String h1 = png("h1"), h2 = png("h2");
		pick(h, h1, h2);
		// the photo's delete button takes it out of the grid and of what is uploaded
		GridView gv = (GridView) h.findViewById(R.id.picgv);
		// Position 0 is the first photo, h1; its delete button asks for confirmation first.
		gv.getAdapter().getView(0, null, gv).findViewById(R.id.delBtn).performClick();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(h2), Bimp.drr);
		assertEquals(2, gv.getAdapter().getCount());

		// Label position 1 is posted as categoryId 2 below.
		tap(h, R.id.labelgv, 1);
		send(h, "");
		waitForToast("内容不能为空");
		send(h, "楼上装修太吵了");
		// The content sent has 7 characters out of the 500 allowed.
		assertEquals("7/500", text(h, R.id.tv_limit));
		waitForToast("发布成功");
		assertTrue(h.isFinishing());
		JSONObject row = last("helps");
		assertEquals("楼上装修太吵了", row.getString("content"));
		// type 0 is a common post, as opposed to the complaint posted with type 1 in a later test.
		assertEquals(0, row.getIntValue("type"));
		assertEquals(2, row.getIntValue("categoryId"));
		assertUploaded(row, 1);
	}

	@Test
	public void helpPhotosSurviveACancelledCameraTheChecksAFailedUploadAndARefusedPost() throws IOException {
		logIn("13800000001");
		PublishHelpActivity h = open(R.id.publishHelpla, PublishHelpActivity.class);
		waitForLabels(h, 3);
		GridView gv = (GridView) h.findViewById(R.id.picgv);
		// With nothing staged the add cell is at position 0, and a cancelled camera leaves the
		// grid with only that cell.
		cancelCamera(h, 0);
		assertTrue(Bimp.drr.isEmpty());
		assertEquals(1, gv.getAdapter().getCount());

		String h1 = png("h1");
		pick(h, h1);
		send(h, "楼道灯坏了");
		// Content is given but no label is chosen, so the label check refuses the send.
		assertEquals("请选择标签~~", ShadowToast.getTextOfLatestToast());
		tap(h, R.id.labelgv, 0);
		send(h, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(h1), Bimp.drr);
		StubServer.broken.add("/ajaxfileupload/batch");
		send(h, "楼道灯坏了");
		waitForToast("图片上传失败，请重试！");
		assertEquals(Arrays.asList(h1), Bimp.drr);
		StubServer.broken.remove("/ajaxfileupload/batch");

		// a post refused after its upload; a new photo's upload then replaces the earlier names
		String token = setToken("13800000001", "another");
		// This post is refused after its photo was uploaded; the post made after picking a new
		// photo carries a single name.
		send(h, "楼道灯坏了");
		waitForToast("登录已失效，请重新登录");
		setToken("13800000001", token);
		pick(h, png("h2"));
		send(h, "楼道灯坏了");
		waitForToast("发布成功");
		assertUploaded(last("helps"), 1);
	}

	@Test
	public void helpChecksContentAndTheLabelOfCommonPostsWhileComplaintsTakeNoLabel() {
		logIn("13800000001");
		PublishHelpActivity h = open(R.id.publishHelpla, PublishHelpActivity.class);
		waitForLabels(h, 3);
		send(h, "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		send(h, "谁家的猫跑丢了");
		assertEquals("请选择标签~~", ShadowToast.getTextOfLatestToast());
		// Both refused sends left the helps table at its three rows.
		assertEquals(3, table("helps").size());

		// Switching to a complaint hides the label area and shows the complaint as chosen, so no
		// label is needed.
		h.findViewById(R.id.stateTousu).performClick();
		assertEquals(View.GONE, h.findViewById(R.id.labella).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.choosedTousuImg).getVisibility());
		send(h, "电梯又坏了");
		waitForToast("发布成功");
		JSONObject row = last("helps");
		assertEquals(1, row.getIntValue("type"));
		// A complaint is posted with no categoryId and an empty pic.
		assertNull(row.get("categoryId"));
		assertEquals("", row.getString("pic"));
	}

	@Test
	public void aMarketItemWithPriceConditionLabelAndPhotoIsPublished() throws IOException {
		logIn("13800000001");
		PublishSecondHandActivity m = open(R.id.publishMarketla, PublishSecondHandActivity.class);
		waitForLabels(m, 3);
		((EditText) m.findViewById(R.id.minText)).setText("150");
		// Condition position 1 is posted as level 1, and label position 0 as categoryId 4.
		tap(m, R.id.newoldgv, 1);
		tap(m, R.id.labelgv, 0);
		pick(m, png("m1"));
		send(m, "");
		waitForToast("内容不能为空");
		send(m, "二手显示器，成色好");
		waitForToast("发布成功");
		assertTrue(m.isFinishing());
		JSONObject row = last("trades");
		assertEquals("二手显示器，成色好", row.getString("content"));
		assertEquals(150, row.getIntValue("minPrice"));
		assertEquals(1, row.getIntValue("level"));
		assertEquals(4, row.getIntValue("categoryId"));
		assertUploaded(row, 1);
	}

	@Test
	public void marketPhotosStayPickedUntilAValidSendUploadsThem() throws IOException {
		logIn("13800000001");
		PublishSecondHandActivity m = open(R.id.publishMarketla, PublishSecondHandActivity.class);
		waitForLabels(m, 3);
		EditText price = (EditText) m.findViewById(R.id.minText);
		// The price is larger than Integer.MAX_VALUE and is refused with the price message.
		price.setText("99999999999");
		send(m, "旧台灯");
		assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
		price.setText("30");
		cancelCamera(m, 0); // a cancelled camera stages nothing
		assertTrue(Bimp.drr.isEmpty());
		String p = png("t1");
		pick(m, p);
		send(m, "旧台灯"); // refused before any upload
		// The condition check refuses the send before anything is uploaded, so the photo stays
		// staged.
		assertEquals("请选择新旧程度", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(p), Bimp.drr);
		tap(m, R.id.newoldgv, 0);
		tap(m, R.id.labelgv, 0);
		StubServer.broken.add("/ajaxfileupload/batch");
		send(m, "旧台灯");
		waitForToast("图片上传失败，请重试！");
		assertEquals(Arrays.asList(p), Bimp.drr);
		int port = server.port();
		// The server's port is kept so the restarted server answers at the same address the client
		// uses.
		server.stop(); // the network fails
		// The expected toast has the same text as the last one, so clearing it makes sure the
		// toast waited for is a new one.
		ShadowToast.reset();
		send(m, "旧台灯");
		waitForToast("图片上传失败，请重试！");
		assertEquals(Arrays.asList(p), Bimp.drr);
		server = StubServer.start(port);
		send(m, "旧台灯");
		waitForToast("发布成功");
		assertUploaded(last("trades"), 1);
	}

	@Test
	public void marketChecksPriceContentConditionAndLabel() {
		logIn("13800000001");
		PublishSecondHandActivity m = open(R.id.publishMarketla, PublishSecondHandActivity.class);
		waitForLabels(m, 3);
		EditText price = (EditText) m.findViewById(R.id.minText);
		String[] toasts = {"价格不能为空", "内容不能为空", "请选择新旧程度", "请至少选择一个标签"};
		// Each pass fixes the previous check's cause. Pass 0 has no price, pass 1 sets a price but
		// leaves content empty, pass 2 gives content without a condition, and pass 3 chooses a
		// condition but no label. The messages therefore show the check order: price, content,
		// condition, label.
		for (int i = 0; i < toasts.length; i++) {
			if (i == 1) price.setText("20");
			if (i == 3) tap(m, R.id.newoldgv, 0);
			send(m, i < 2 ? "" : "旧书一箱");
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// Tapping the price field clears it.
		price.performClick();
		assertEquals("", price.getText().toString());
		assertEquals(3, table("trades").size());
	}
}
