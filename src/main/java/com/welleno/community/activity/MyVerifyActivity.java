/*
 * Shows the user's houses in a pull-to-refresh list. When the "type" extra is 0, tapping a house
 * makes it the user's default. onCreate runs init, then bind, then fillData, which loads the whole
 * list through getServerData from one of two endpoints picked by type. Each successful load
 * replaces list and pushes it to the adapter via changeData. A tap (type 0 only) disconnects SIP
 * for users with a SIP account, and chooseDefaultHouse then posts the change: success saves the
 * returned user, hands the house back as the result, reconnects SIP and closes, while each failure
 * reconnects SIP. goAdd opens SubmitAuthActivity, and a house it returns is appended to the list.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.VerifyAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.community.pojo.UserRoomItem;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyVerifyActivity extends BaseActivity implements View.OnClickListener {

	private VerifyAdapter verifyAdapter;
	private List<UserRoomItem> list = new ArrayList<UserRoomItem>();

	private PullToRefreshListView listlv;
	private BroadcastReceiver mBroadCastRecv;
	private boolean isRequestData = true;
	private int startIndex = 0;
	private RelativeLayout addHouse;
	private UserRoomItem userRoomItem;
	/**
	 * Used as a request code, not a result code: goAdd starts SubmitAuthActivity with it and
	 * onActivityResult matches on it.
	 */
	private final int ADD_HOUSE_RESULT_CODE = 0x000a;
	private int type;//0 我的房产页面   1 认证房产界面


	/**
	 * Appends the house that SubmitAuthActivity returns under the "userRoomItem" extra and shows
	 * it without reloading from the server. A cancelled result or a null Intent leaves the list as
	 * it is.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_HOUSE_RESULT_CODE:
				if (data != null) {
					userRoomItem = (UserRoomItem) data.getSerializableExtra("userRoomItem");
					list.add(userRoomItem);
					changeData();
				}
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_verify);
		init();
		bind();
		fillData();
	}

	private void fillData() {
		getServerData();

	}

	private void init() {
		verifyAdapter = new VerifyAdapter(this, list);
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		addHouse = (RelativeLayout) findViewById(R.id.addHouseRe);
		// Only pull-down is enabled: the list comes in one request, with no paging.
		listlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listlv.setAdapter(verifyAdapter);
		// Defaults to 0 when the extra is absent, and in that mode the add-house row is hidden.
		type = getIntent().getIntExtra("type", 0);
		if(type==0){
			addHouse.setVisibility(View.GONE);
		}
	}

	private void bind() {

		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Disconnects SIP before the house switch below (type 0) whenever the user has a SIP
				// account.
				if(type==0&&StringUtils.isNotBlank(baseLoginUser.getSipact())){
					MyApp.getInstance().disConnectSip();
				}

				if(type==0){
					// The position is shifted by one because the pull-to-refresh list puts its
					// header row at position 0, so the first house is at position 1.
					chooseDefaultHouse(list.get(position - 1));
				}
			}
		});

		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-down reloads the whole list; pull-up is never enabled by the mode set in
				// init(), so it is left empty.
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	@SuppressLint("ShowToast")
	public void getServerData(){
		RequestParams params = new RequestParams();
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		// type 0 reads myAuthenticedlist and any other type reads myAuthenticlist; both requests
		// carry the user id and token.
		ManGoHttpClient.post(type==0?Constants.ServerURL.myAuthenticedlist:Constants.ServerURL.myAuthenticlist,params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						com.alibaba.fastjson.JSONObject result= com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						Log.i("json",response.toString());
						if (!result.getBoolean("success")) {
							Toast.makeText(MyVerifyActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
							listlv.onRefreshComplete();
						}
						else{
							// A successful load swaps in a new list object rather than filling the
							// old one, so changeData must hand it to the adapter again.
							// onActivityResult later appends to this new object.
							list = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), UserRoomItem.class);
							changeData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						Toast.makeText(MyVerifyActivity.this,
								"获取我的房产失败", Toast.LENGTH_SHORT).show();
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(MyVerifyActivity.this,
								"获取我的房产失败，请检查网络", Toast.LENGTH_SHORT).show();
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}
	private void changeData() {

		verifyAdapter.setData(list);
		verifyAdapter.notifyDataSetChanged();
		// Also stops the pull-to-refresh spinner; the failure handlers stop it themselves.
		listlv.onRefreshComplete();

	}

	/**
	 * 跳转到添加房产去
	 * @param view
     */
	public void goAdd(View view){
		startActivityForResult(
				new Intent(this, SubmitAuthActivity.class),
				ADD_HOUSE_RESULT_CODE);
	}
	@SuppressLint("ShowToast")
	public void chooseDefaultHouse(final UserRoomItem userRoomItem){
		RequestParams params = new RequestParams();
		params.put("userId", baseLoginUser.getId());
		params.put("id", userRoomItem.getId());
		ManGoHttpClient.post(Constants.ServerURL.changeDefaultHouse,params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						com.alibaba.fastjson.JSONObject result= com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							Toast.makeText(MyVerifyActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
							// The house stays as it was, so SIP, disconnected before the switch, connects again.
							if (StringUtils.isNotBlank(baseLoginUser.getSipact())) MyApp.getInstance().connectSip();
						}
						else{
							Toast.makeText(MyVerifyActivity.this, "更换默认房产成功！", Toast.LENGTH_SHORT).show();
							// The server's userInfo replaces the logged-in user and is saved
							// before sipLink reads it, so SIP is set up from the user data that
							// belongs to the new default house.
							baseLoginUser=result.getObject("userInfo", User.class);
							MyApp.getInstance().saveUserInfo(baseLoginUser);
							// The caller gets the chosen house under "userRoomItem", the same
							// extra key this activity reads back from SubmitAuthActivity.
							MyVerifyActivity.this.setResult(RESULT_OK, new Intent().putExtra("userRoomItem", userRoomItem));
							sipLink();
							MyVerifyActivity.this.finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						Toast.makeText(MyVerifyActivity.this,
								"更换默认房产失败", Toast.LENGTH_SHORT).show();
						if (StringUtils.isNotBlank(baseLoginUser.getSipact())) MyApp.getInstance().connectSip();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(MyVerifyActivity.this,
								"更换默认房产失败，请检查网络", Toast.LENGTH_SHORT).show();
						if (StringUtils.isNotBlank(baseLoginUser.getSipact())) MyApp.getInstance().connectSip();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				});
	}

	/**
	 * Loads SIP parameters from the current baseLoginUser, connects, then finishes the activity.
	 */
	private void sipLink(){
		MyApp.getInstance().initParams(baseLoginUser);
		MyApp.getInstance().connectSip();
		finish();
	}
}
