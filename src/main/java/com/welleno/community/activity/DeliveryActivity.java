/*
 * Shows two swipeable pages, one for parcels ready to collect and one for pickup history, with a
 * PagerSlidingTabStrip bound above a ViewPager. The titles array sets both the page count and the
 * tab labels. The inner adapter creates each page's fragment on first request and keeps it in a
 * map keyed by position.
 */
package com.welleno.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.fragment.pickup.PickupFragment;
import com.welleno.community.fragment.pickup.PickupHistoryFragment;
import com.welleno.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.HashMap;

public class DeliveryActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Stays null until the adapter's first getItem call creates it.
	 */
	private HashMap<Integer, Fragment> collectFragments;
	private PagerSlidingTabStrip indicatorTabStrip;
	private ViewPager viewPager;
	private MyCollectStateAdapter myCollectStateAdapter;
	/**
	 * The order must match getItem: index 0 builds PickupFragment and index 1 builds
	 * PickupHistoryFragment.
	 */
	private String[] titles = { "可取快件", "快件历史" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickup);
		initView();
	}

	private void initView() {
		indicatorTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.pager);
		myCollectStateAdapter = new MyCollectStateAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(myCollectStateAdapter);
		indicatorTabStrip.setViewPager(viewPager);
	}

	private void bind() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}


	class MyCollectStateAdapter extends FragmentStatePagerAdapter {
		MyCollectStateAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			if (collectFragments == null) {
				collectFragments = new HashMap<Integer, Fragment>();
			}

			// A page is built only when absent from the map, so repeated calls for one index
			// return the same fragment. An index other than 0 or 1 would return null, but getCount
			// keeps requests within 0 and 1.
			if (collectFragments.get(i) == null) {
				switch (i) {
				case 0:
					collectFragments.put(i, new PickupFragment());
					break;
				case 1:
					collectFragments.put(i, new PickupHistoryFragment());
					break;
				}
			}
			return collectFragments.get(i);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
}
