/*
 * Runs the main screen as four tabs in a TabFragmentHost, each with its own fragment and its own
 * icon, all drawn from one shared indicator layout. The message tab's indicator carries an unread
 * badge. refreshNoReadView shows or hides that badge from the stored login user's unread count. A
 * receiver registered in onCreate closes the screen on a "FINISH" broadcast, and onDestroy
 * unregisters it.
 */
package com.welleno.community.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.fragment.CloudFragment;
import com.welleno.community.fragment.MsgFragment;
import com.welleno.community.fragment.MyFragment;
import com.welleno.community.fragment.OpenDoorFragment;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.util.TabFragmentHost;

/**
 * 主页：首页、云社区、消息、我的 四个标签
 */
public class MainActivity extends BaseActivity {
	private TabFragmentHost mTabHost;
	/**
	 * fragments and tabImages are parallel arrays: index i gives tab i both its fragment and its
	 * icon, so they must keep the same length and order. Each tab's tag is its index as a string,
	 * "0" to "3".
	 */
	private Class<?>[] fragments = { OpenDoorFragment.class, CloudFragment.class, MsgFragment.class, MyFragment.class };
	private int[] tabImages = { R.drawable.open_tab_btn_selector, R.drawable.cloud_tab_btn_selector,
			R.drawable.msg_tab_btn_selector, R.drawable.my_tab_btn_selector };
	// 消息标签上的未读标记
	private ImageView noreadImg;

	/**
	 * Receives every broadcast with action "FINISH", but only one whose isFinish extra is true
	 * closes the page; a missing or false extra leaves it open.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 退出登录时关闭主页
			if (intent.getBooleanExtra("isFinish", false)) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		init();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(finishReceiver, new IntentFilter("FINISH"));
	}

	private void init() {
		mTabHost = (TabFragmentHost) findViewById(R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < fragments.length; i++) {
			View tabView = inflater.inflate(R.layout.main_tab_item_view, null);
			((ImageView) tabView.findViewById(R.id.tabItemIV)).setImageResource(tabImages[i]);
			// Index 2 is MsgFragment's tab and the only indicator whose badge is kept; if the tab
			// order changes, this index must follow or refreshNoReadView will work on the wrong
			// view or on null.
			if (i == 2) {
				noreadImg = (ImageView) tabView.findViewById(R.id.noreadImg);
			}
			mTabHost.addTab(mTabHost.newTabSpec(String.valueOf(i)).setIndicator(tabView), fragments[i], null);
		}
		// Passes the host to OpenDoorFragment through a static setter, after every tab has been
		// added.
		OpenDoorFragment.setTabFragmentHost(mTabHost);
		// Must run after the loop, because noreadImg is only assigned inside it.
		refreshNoReadView();
	}

	/**
	 * 按登录用户的未读消息数显示消息标签上的标记
	 */
	public void refreshNoReadView() {
		User user = MyApp.getInstance().readLoginUser();
		// A null user or a count of 0 hides the badge (GONE); a count of 3 shows it.
		noreadImg.setVisibility(user != null && user.getNoReadMsgCount() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
}
