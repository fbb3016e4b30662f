/*
 * Shows two swipeable circle tabs, 广场 and 我的, under a tab strip, with a button that opens
 * CreateCircleActivity. initView gives the pager its adapter and then links the strip to the
 * pager; bind attaches the button's click handler. The adapter creates each tab's fragment on
 * first request and keeps it in a map keyed by position.
 */
package com.welleno.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.fragment.circle.MyCircleFragment;
import com.welleno.community.fragment.circle.SquareCircleFragment;
import com.welleno.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.HashMap;

public class CircleActivity extends BaseActivity implements AbsListView.OnScrollListener{


	private RelativeLayout addCircle;
	private PagerSlidingTabStrip indicatorTabStrip;
	private ViewPager viewPager;
	/**
	 * Created lazily in getItem; the key is the tab position, 0 or 1.
	 */
	private HashMap<Integer, Fragment> collectFragments;
	/**
	 * The length sets the page count, and each entry is the label for the page at the same index:
	 * 0 is SquareCircleFragment and 1 is MyCircleFragment.
	 */
	private String[] titles = {"广场","我的"};
	private MyCollectStateAdapter myCollectStateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.activity_circle_strip);
		initView();
		bind();
	}
	private void initView() {

		addCircle = (RelativeLayout) findViewById(R.id.addCircle);
		indicatorTabStrip = (PagerSlidingTabStrip)findViewById(R.id.pagerSlidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.pager);
		myCollectStateAdapter = new MyCollectStateAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myCollectStateAdapter);
		// The pager gets its adapter before the strip is linked to it.
		indicatorTabStrip.setViewPager(viewPager);
		
	}

	private void bind() {

		addCircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleActivity.this,CreateCircleActivity.class);
				startActivity(intent);
			}
		});
		
		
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
			// The map is created on the first getItem call, not in onCreate.
			if(collectFragments==null)
			{
				collectFragments = new HashMap<Integer, Fragment>();
			}
			// A fragment is built only when none is cached for the position, so repeated calls for
			// a position return the same instance. getCount limits i to 0 or 1, and the switch
			// covers both.
			if(collectFragments.get(i)==null)
			{
				switch (i) {
				case 0:
					collectFragments.put(i, new SquareCircleFragment());
					break;
				case 1:
					collectFragments.put(i, new MyCircleFragment());
					break;
				}
			}
			return collectFragments.get(i);
		}

		@Override
		public int getCount() 
		{
			return titles.length;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	/**
	 * Both scroll callbacks are empty.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
