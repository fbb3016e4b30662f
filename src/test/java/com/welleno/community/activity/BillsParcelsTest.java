/*
 * Robolectric tests, run against the seeded stub server, of the bills screen's unpaid and paid
 * pages, the bill detail and pay-choice screens, and the parcel pages and parcel detail. Each test
 * logs in through the Mine tab helper and reads rows by binding the list adapter's views afresh.
 * It checks server state in the stub's tables under its lock. The payment SDK classes keep a
 * static paid flag that a test switches on to make the next payment succeed, so the flag is
 * cleared after each test.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXPayApi;
import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.stubserver.StubServer;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Bills (unpaid, paid, detail), paying one or all of them, and parcels. */
public class BillsParcelsTest extends AppTest {

	@After
	public void unpay() {
		// The paid flags are static, so a flag one test turns on would otherwise make the next
		// test's first payment succeed.
		PayTask.setPaid(false);
		WXPayApi.setPaid(false);
	}

	/** The texts of the list's rows (header left out) once it has rows. */
	private static String rowTexts(View page) {
		ListView lv = list(page);
		// The list adapter's count includes the pull header, so a count above one means at least
		// one data row has arrived.
		waitFor(() -> lv.getAdapter().getCount() > 1);
		ListAdapter a = rows(page);
		StringBuilder out = new StringBuilder();
		// Each row is bound with no convertView and its shown texts are joined with a bar after
		// each row, so an expected string lists the rows in order.
		for (int i = 0; i < a.getCount(); i++) out.append(texts(a.getView(i, null, lv))).append('|');
		return out.toString();
	}

	/**
	 * Reads the bill's state from the server table under the stub's lock; -1 means the row is
	 * gone. In these tests, 0 is an unpaid bill and 2 a paid one.
	 */
	private static int billState(int id) {
		synchronized (StubServer.lock()) {
			JSONObject b = find("bills", id);
			return b == null ? -1 : b.getIntValue("state");
		}
	}

	/**
	 * next() builds the started BillsActivity from the intent the click started, and fails if some
	 * other activity was started.
	 */
	private static BillsActivity openBills(Activity main) {
		main.findViewById(R.id.mybillLa).performClick();
		return next(main, BillsActivity.class);
	}

	@Test
	public void unpaidAndPaidBillsFromTheMineTab() {
		BillsActivity bills = openBills(MineProfileTest.openMine("13800000001", "123456").get());
		// Pages are told apart by content: the unpaid page is the one holding the pay-all button,
		// and the paid page is the second pager page that holds a list.
		View unpaid = page(bills, R.id.goPayAll, 0);
		assertEquals("2024-04-30 物业费\n￥360.00\n去支付\n|2024-04-30 停车费\n￥150.00\n去支付\n|2024-05-15 水费\n￥45.50\n去支付\n|",
				rowTexts(unpaid));
		// The total of the three unpaid amounts shown above: 360.00 + 150.00 + 45.50 = 555.50.
		assertEquals("555.50", ((TextView) unpaid.findViewById(R.id.moneytv)).getText().toString());
		View paid = page(bills, R.id.listlv, 1);
		assertEquals("2024-03-31 停车费\n￥150.00\n已支付\n|2024-01-31 物业费\n￥360.00\n已支付\n|", rowTexts(paid));

		// Row 1 of the paid page is its second bill; its detail shows the paid state and hides the
		// pay button.
		row(paid, 1).performClick();
		PayDetailActivity detail = next(bills, PayDetailActivity.class);
		assertEquals("已支付", text(detail, R.id.paid));
		assertEquals(View.GONE, detail.findViewById(R.id.goPay).getVisibility());
	}

	@Test
	public void aRecycledPaidRowShowsAnUnpaidBillAsUnpaid() {
		BillsActivity bills = openBills(MineProfileTest.openMine("13800000001", "123456").get());
		View unpaid = page(bills, R.id.goPayAll, 0), paid = page(bills, R.id.listlv, 1);
		rowTexts(unpaid);
		rowTexts(paid);
		// A bound paid row is handed in as convertView for unpaid row 0, so the adapter must set
		// the unpaid state again and not keep the recycled row's paid text.
		assertEquals("2024-04-30 物业费\n￥360.00\n去支付\n", texts(rows(unpaid).getView(0, row(paid, 0), list(unpaid))));
	}

	@Test
	public void aBillIsPaidWithAlipayOnlyWhenTheProviderSaysPaid() {
		Activity main = MineProfileTest.openMine("13800000001", "123456").get();
		main.findViewById(R.id.mybillLa).performClick();
		// The bills activity is kept as a controller so it can be paused while paying and resumed
		// afterwards, which reloads both pages.
		ActivityController<BillsActivity> shown = Robolectric.buildActivity(BillsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		BillsActivity bills = shown.get();
		View unpaid = page(bills, R.id.goPayAll, 0), paid = page(bills, R.id.listlv, 1);
		rowTexts(unpaid);
		shown.pause();
		row(unpaid, 0).performClick();
		PayDetailActivity detail = next(bills, PayDetailActivity.class);
		assertEquals("2024-04-30 物业费\n360.00\n未支付\n户主\n张三\n小区\n西湖花园\n楼栋\n1幢\n门牌号\n101\n开始时间\n2024-04-01 00:00:00\n"
				+ "截止时间\n2024-04-30\n备注\n每平米1.5元\n立即支付\n", texts(detail.findViewById(android.R.id.content)));
		detail.findViewById(R.id.goPay).performClick();
		// Pressing pay finishes the detail and starts the pay-choice screen; waiting for
		// isFinishing lets that start happen before next() reads it.
		waitFor(detail::isFinishing);
		ChoosePayActivity pay = next(detail, ChoosePayActivity.class);
		assertEquals("￥360.00", text(pay, R.id.PayMoneyTv));

		pay.findViewById(R.id.AliPayLL).performClick();
		// While the provider's flag still says unpaid, the app shows the not-completed toast and
		// the server's bill stays at state 0.
		waitForToast("支付未完成，账单未支付");
		assertEquals(0, billState(1));

		PayTask.setPaid(true);
		pay.findViewById(R.id.AliPayLL).performClick();
		waitForToast("支付成功");
		assertTrue(pay.isFinishing());
		// Only once the provider reports paid does the bill on the server move to state 2, and the
		// pay screen finishes.
		assertEquals(2, billState(1));
		shown.resume();
		// After resume both lists reload: unpaid drops to two bills plus the header (3), and paid
		// grows to three bills plus the header (4).
		waitFor(() -> list(unpaid).getAdapter().getCount() == 3 && list(paid).getAdapter().getCount() == 4);
		assertEquals("2024-04-30 停车费\n￥150.00\n去支付\n|2024-05-15 水费\n￥45.50\n去支付\n|", rowTexts(unpaid));
		assertTrue(rowTexts(paid).startsWith("2024-04-30 物业费\n￥360.00\n已支付\n|"));
	}

	@Test
	public void allUnpaidBillsArePaidAtOnceWithWeChatPay() {
		Activity main = MineProfileTest.openMine("13800000001", "123456").get();
		BillsActivity bills = openBills(main);
		View unpaid = page(bills, R.id.goPayAll, 0);
		rowTexts(unpaid);
		unpaid.findViewById(R.id.goPayAll).performClick();
		// The pay-choice start is waited for rather than read at once, since it may only come
		// after queued looper work runs.
		waitFor(() -> shadowOf(bills).peekNextStartedActivity() != null);
		ChoosePayActivity pay = next(bills, ChoosePayActivity.class);
		// The pay-all amount is the unpaid total shown on the list page, 555.50.
		assertEquals("￥555.50", text(pay, R.id.PayMoneyTv));

		pay.findViewById(R.id.WeiXinPayLL).performClick();
		waitForToast("支付未完成，账单未支付");
		assertEquals(0, billState(2));

		WXPayApi.setPaid(true);
		pay.findViewById(R.id.WeiXinPayLL).performClick();
		waitForToast("支付成功");
		// One successful pay-all payment marks all three unpaid bills, ids 1 to 3, as paid on the
		// server.
		for (int id = 1; id <= 3; id++) assertEquals(2, billState(id));

		BillsActivity again = openBills(main);
		// A freshly opened bills screen now shows the empty view and a 0.00 total, and pay-all
		// only toasts instead of starting a payment.
		View none = page(again, R.id.goPayAll, 0);
		waitFor(() -> none.findViewById(R.id.nocontent).getVisibility() == View.VISIBLE);
		assertEquals("0.00", ((TextView) none.findViewById(R.id.moneytv)).getText().toString());
		none.findViewById(R.id.goPayAll).performClick();
		waitForToast("您还没有待支付的账单~");
	}

	@Test
	public void billsWithoutLoginOrHouse() {
		// With no user stored, opening the bills screen raises the log-in toast.
		Robolectric.buildActivity(BillsActivity.class).setup();
		waitForToast("请先登录~");

		// The user with this phone has no bills in the seeded tables, so both pages end up showing
		// the empty view.
		BillsActivity bills = openBills(MineProfileTest.openMine("13800000004", "123456").get());
		View unpaid = page(bills, R.id.goPayAll, 0), paid = page(bills, R.id.listlv, 1);
		waitFor(() -> unpaid.findViewById(R.id.nocontent).getVisibility() == View.VISIBLE
				&& paid.findViewById(R.id.nocontent).getVisibility() == View.VISIBLE);
		unpaid.findViewById(R.id.goPayAll).performClick();
		waitForToast("您还没有待支付的账单~");
	}

	@Test
	public void aFailedOrRefusedBillRefreshEndsTheRefresh() {
		BillsActivity bills = openBills(MineProfileTest.openMine("13800000001", "123456").get());
		View unpaid = page(bills, R.id.goPayAll, 0), paid = page(bills, R.id.listlv, 1);
		rowTexts(unpaid);
		rowTexts(paid);
		// Both bill-list endpoints are made to fail; each page's pull-down must still end its
		// refresh and show the network-failure toast.
		StubServer.broken.add("/api/bill/get-bill-list");
		StubServer.broken.add("/api/bill/pay-bill-list");
		for (View p : new View[] {unpaid, paid}) {
			refreshEndsWith((PullToRefreshListView) p.findViewById(R.id.listlv), "获取账单失败，请检查网络");
		}
		StubServer.broken.clear();
		// Replacing the token on the server makes the app's stored token refused, and that answer
		// must end the refresh too, with the expired-login toast.
		setToken("13800000001", "renewed");
		for (View p : new View[] {unpaid, paid}) {
			refreshEndsWith((PullToRefreshListView) p.findViewById(R.id.listlv), "登录已失效，请重新登录");
		}
	}

	@Test
	public void parcelsReadyHistoryAndDetailWithPickupCode() {
		Activity main = MineProfileTest.openMine("13800000001", "123456").get();
		main.findViewById(R.id.bird).performClick();
		DeliveryActivity delivery = next(main, DeliveryActivity.class);
		View ready = page(delivery, R.id.listlv, 0), history = page(delivery, R.id.listlv, 1);
		// Ready parcels and parcel history are separate pager pages that each hold a list, picked
		// by index 0 and 1.
		assertEquals("SF1000000001\n2024-04-05 09:30:00\n已投件\n|YT2000000002\n2024-04-01 15:00:00\n逾期\n|", rowTexts(ready));
		assertEquals("ZT3000000003\n2024-03-20 10:00:00\n已取\n|YD4000000004\n2024-03-10 10:00:00\n快递员取回\n|", rowTexts(history));

		// Position 2 counts the pull header as 0, so this opens the second ready parcel, the
		// overdue one, whose pickup code is shown once its detail loads.
		list(ready).performItemClick(null, 2, 0);
		PickupDetailActivity detail = next(delivery, PickupDetailActivity.class);
		waitFor(() -> text(detail, R.id.passTv).equals("取件密码：720419"));
		Spanned state = (Spanned) ((TextView) detail.findViewById(R.id.stateTv)).getText();
		assertEquals("逾期", state.toString());
		// The state text carries a colour span, checked here by its exact ARGB value.
		assertEquals(0xFFFF6868, state.getSpans(0, state.length(), ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals("已于2024-04-03 15:00:00逾期", text(detail, R.id.timeTv));

		// Position 1 is the first history row, a parcel already picked up.
		list(history).performItemClick(null, 1, 0);
		PickupDetailActivity old = next(delivery, PickupDetailActivity.class);
		waitFor(() -> text(old, R.id.passTv).equals("取件密码：550731"));
		assertEquals("已取", text(old, R.id.stateTv));
	}

	@Test
	public void aFailedPullUpOfParcelsLoadsTheSamePageWhenPulledAgain() throws Exception {
		// Twelve more ready parcels for user 1 are added under the lock before the app loads, so
		// the first load fills a page of 10 and the rest need a pull-up.
		synchronized (StubServer.lock()) {
			for (int k = 1; k <= 12; k++) {
				StubServer.table("parcels").add(new JSONObject().fluentPut("id", 100 + k).fluentPut("deliveryId", 9100 + k).fluentPut("userId", 1)
						.fluentPut("status", 1).fluentPut("deliveryTime", String.format("2024-05-%02d 09:00:00", k)).fluentPut("expressNumber", "NEW" + k));
			}
		}
		Activity main = MineProfileTest.openMine("13800000001", "123456").get();
		main.findViewById(R.id.bird).performClick();
		View ready = page(next(main, DeliveryActivity.class), R.id.listlv, 0);
		waitFor(() -> rows(ready).getCount() == 10);
		StubServer.broken.add("/api/list-desirable-express");
		// The pull-up is run through the list's own listener rather than a drag, while the
		// ready-parcels endpoint fails.
		pullAction((PullToRefreshListView) ready.findViewById(R.id.listlv), true);
		waitForToast("获取鸟箱失败，请检查网络");
		// A failed page load must still end the refresh.
		assertFalse(refreshing(ready));
		StubServer.broken.clear();
		pullAction((PullToRefreshListView) ready.findViewById(R.id.listlv), true);
		// Pulling up again after the failure must load the page that failed, so all 12 added plus
		// the 2 seeded parcels end up listed (14), with the oldest ones last.
		waitFor(() -> rows(ready).getCount() == 14);
		assertTrue(rowTexts(ready).endsWith("NEW1\n2024-05-01 09:00:00\n已投件\n|SF1000000001\n2024-04-05 09:30:00\n已投件\n|YT2000000002\n2024-04-01 15:00:00\n逾期\n|"));
	}

	@Test
	public void noParcelsAndAnUnknownParcel() {
		Activity main = MineProfileTest.openMine("13800000004", "123456").get();
		main.findViewById(R.id.bird).performClick();
		View ready = page(next(main, DeliveryActivity.class), R.id.listlv, 0);
		// A user with no parcels sees both the empty text and its image.
		waitFor(() -> ready.findViewById(R.id.nocontent).getVisibility() == View.VISIBLE
				&& ready.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);

		// Opening a parcel detail for parcel 1 while this user is logged in raises the not-found
		// toast.
		Robolectric.buildActivity(PickupDetailActivity.class,
				new Intent().putExtra("id", 1)).setup();
		waitForToast("快件不存在");
	}
}
