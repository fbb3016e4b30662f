/*
 * Shows the user's bills in two swipeable tabs, unpaid and paid, with the tab strip bound to the
 * pager. The adapter creates each page's fragment on first request and keeps it in a map keyed by
 * position, so later requests for that position return the same instance.
 */
package com.welleno.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.fragment.paid.NoPaidFragment;
import com.welleno.community.fragment.paid.PaidFragment;
import com.welleno.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.HashMap;

/**
 * 我的账单：未支付、已支付 两个标签
 */
public class BillsActivity extends BaseActivity {
	private HashMap<Integer, Fragment> billFragments = new HashMap<Integer, Fragment>();
	private PagerSlidingTabStrip indicatorTabStrip;
	private ViewPager viewPager;
	private String[] titles = { "未支付", "已支付" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		init();
	}

	private void init() {
		indicatorTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(new BillStateAdapter(getSupportFragmentManager()));
		indicatorTabStrip.setViewPager(viewPager);
	}

	class BillStateAdapter extends FragmentStatePagerAdapter {
		BillStateAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			if (billFragments.get(i) == null) {
				// Position 0 gets the unpaid list, and every other position gets the paid one.
				billFragments.put(i, i == 0 ? new NoPaidFragment() : new PaidFragment());
			}
			return billFragments.get(i);
		}

		@Override
		public int getCount() {
			// The page count comes from titles, so adding a tab needs both a new title and a new
			// case in getItem.
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
