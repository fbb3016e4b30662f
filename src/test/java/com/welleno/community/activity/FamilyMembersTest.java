/*
 * Drives the family screen through the real app against the stub server. openFamily logs in,
 * switches to the fourth tab and opens the family list, and each test starts from there. confirm
 * taps a row's button, runs the confirmation dialog that button starts and feeds the dialog's
 * result back to the family screen. The tests check the listed members, a confirmed call, two
 * failed refreshes and removals, which also show up in the server's authentics table.
 */
package com.welleno.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welleno.community.AppTest;
import com.welleno.community.R;
import com.welleno.stubserver.StubServer;
import com.welleno.util.TabFragmentHost;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The family members of the user's room: listed, called, removed. */
public class FamilyMembersTest extends AppTest {
	private static FamilyActivity openFamily() {
		MainActivity main = logInToMain("13800000001", "123456").get();
		((TabFragmentHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		// The tab's fragment may not have built its views when the tab switches, so the click
		// waits until the family entry exists.
		waitFor(() -> main.findViewById(R.id.myFamilyLa) != null);
		main.findViewById(R.id.myFamilyLa).performClick();
		return next(main, FamilyActivity.class);
	}

	/** Taps the row's button, confirms in the DiyAlertDialog it opens and hands its answer back. */
	private static void confirm(FamilyActivity family, ListView lv, int row, int button) {
		// The pull-to-refresh list keeps its loading header at position 0, so data row n sits at n
		// + 1, and a fresh view is built for it with no view to recycle.
		lv.getAdapter().getView(row + 1, null, lv).findViewById(button).performClick();
		// Robolectric only records the activity started for a result and never runs it. So the
		// dialog is built by hand from that same intent, confirmed, and its code and intent are
		// passed back. Without receiveResult the family screen would never see the confirmation.
		IntentForResult ask = shadowOf(family).getNextStartedActivityForResult();
		DiyAlertDialog dialog = Robolectric.buildActivity(DiyAlertDialog.class, ask.intent).setup().get();
		dialog.findViewById(R.id.btn_sure).performClick();
		shadowOf(family).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void familyMembersAreListedAndOneIsCalled() {
		FamilyActivity family = openFamily();
		ListView lv = HouseAuthTest.rows(family, 2);
		assertEquals("业主(张三)\n手机号:13800000001\n", HouseAuthTest.row(lv, 0));
		assertEquals("亲戚(李四)\n手机号:13800000002\n", HouseAuthTest.row(lv, 1));

		// Row 1 is the second member, so the confirmed call must dial that member's number.
		confirm(family, lv, 1, R.id.callImg);
		Intent call = shadowOf(family).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000002", call.getDataString());
	}

	@Test
	public void aFailedOrRefusedRefreshEnds() {
		FamilyActivity family = openFamily();
		HouseAuthTest.rows(family, 2);
		PullToRefreshListView v = (PullToRefreshListView) family.findViewById(R.id.listlv);
		// A path in broken makes the stub server fail it, so this refresh ends with the
		// network-error toast. The set is cleared next, or the second refresh would fail the same
		// way.
		StubServer.broken.add("/api/family/myfamily-list");
		refreshEndsWith(v, "获取我的家庭成员失败，请检查网络");
		StubServer.broken.clear();
		// Changing the account's token on the server leaves the app holding a stale one, so the
		// server refuses the refresh and the session-expired toast ends it.
		setToken("13800000001", "renewed");
		refreshEndsWith(v, "登录已失效，请重新登录");
	}

	@Test
	public void aMemberIsRemovedButNotTheOwner() {
		FamilyActivity family = openFamily();
		ListView lv = HouseAuthTest.rows(family, 2);
		// Row 0 is the owner: confirming the removal only brings up the refusal toast.
		confirm(family, lv, 0, R.id.delImg);
		waitForToast("业主无法被删除哦~");

		confirm(family, lv, 1, R.id.delImg);
		// Waits for the list to reload down to the one remaining row.
		HouseAuthTest.rows(family, 1);
		// The removed member had user id 2, and no authentication row for that user may remain.
		assertTrue(StubServer.table("authentics").stream().noneMatch(a -> ((com.alibaba.fastjson.JSONObject) a).getIntValue("userId") == 2));
	}
}
