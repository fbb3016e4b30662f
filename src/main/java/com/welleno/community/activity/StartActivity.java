/*
 * Picks the first screen from the first-launch flag. On a first launch it shows a four-page guide
 * pager. Otherwise it opens MainActivity when the inherited baseLoginUser is set, or LoginActivity
 * when it is not, and then finishes itself.
 */
package com.welleno.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.util.SharePreferenceUtils;

/**
 * 启动页：首次启动显示引导页，否则已登录进入主页，未登录进入登录页
 */
public class StartActivity extends BaseActivity {
	private ViewPager guidePager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (SharePreferenceUtils.isFirstTime(this)) {
			setContentView(R.layout.activity_start);
			init();
		} else {
			// 非首次启动：有登录用户进入主页，否则去登录
			if (baseLoginUser != null) {
				startActivity(new Intent(this, MainActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			// Closing this activity means Back from the next screen does not return to the empty
			// start screen.
			finish();
		}
	}

	private void init() {
		guidePager = (ViewPager) findViewById(R.id.vp_guide);
		guidePager.setAdapter(new GuideAdapter(getSupportFragmentManager()));
	}

	/**
	 * FragmentPagerAdapter asks for pages by index; each page is a new StartFragment that learns
	 * its index from the "position" argument.
	 */
	class GuideAdapter extends FragmentPagerAdapter {
		GuideAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// 最后一页的按钮清除首次启动标记并进入登录页
			StartFragment fragment = new StartFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// A fixed page count, so getItem receives positions 0 to 3.
			return 4;
		}
	}
}
