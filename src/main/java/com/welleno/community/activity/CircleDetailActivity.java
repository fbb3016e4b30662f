/*
 * Shows a circle's posts and members as two swipeable tabs under a tab strip. The starting tab
 * comes from the "tagIndex" intent extra. As in CircleActivity, the adapter builds each fragment
 * on first use and caches it in a map keyed by position. bind and fillData are empty.
 */
package com.welleno.community.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.fragment.circle.CircleDetailMemeberFragment;
import com.welleno.community.fragment.circle.CircleNoteFragment;
import com.welleno.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.HashMap;

/***
 * 圈子详情：帖子与成员
 *
 */
public class CircleDetailActivity extends BaseActivity{


	private PagerSlidingTabStrip indicatorTabStrip;
	private ViewPager viewPager;
	private HashMap<Integer, Fragment> collectFragments;
	private String[] titles = {"帖子","成员"};
	/**
	 * Set from "tagIndex" in init; it stays 0 when the extra is missing.
	 */
	private int mpos = 0;
	private MyCollectStateAdapter myCollectStateAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_detail);

		init();
		bind();
		fillData();
	}

	private void init() {

		mpos = getIntent().getIntExtra("tagIndex", 0);
		indicatorTabStrip = (PagerSlidingTabStrip)findViewById(R.id.pagerSlidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.pager);
		myCollectStateAdapter = new MyCollectStateAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myCollectStateAdapter);
		indicatorTabStrip.setViewPager(viewPager);
		// The requested index is passed to the strip only after the strip is linked to the pager.
		indicatorTabStrip.startIndex(mpos);
	}

	private void bind() {
		
		
	}

	private void fillData() {


	}
	class MyCollectStateAdapter extends FragmentStatePagerAdapter 
	{
		MyCollectStateAdapter(FragmentManager fm)
		{
			super(fm);
		}


		@Override
		public Fragment getItem(int i) 
		{
			// The cache map is created on the first call.
			if(collectFragments==null)
			{
				collectFragments = new HashMap<Integer, Fragment>();
			}
			// Index 0 builds CircleNoteFragment and index 1 builds CircleDetailMemeberFragment.
			// Cached instances are reused on later calls.
			if(collectFragments.get(i)==null)
			{
				switch (i) {
				case 0:
					collectFragments.put(i, new CircleNoteFragment());
					break;
				case 1:
					collectFragments.put(i, new CircleDetailMemeberFragment());
					break;
				}
			}
			return collectFragments.get(i);
		}

		@Override
		public int getCount() 
		{
			// Two titles, so two pages.
			return titles.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

}
