/*
 * Shows the equipment list for the logged-in user's area and building in a pull-to-refresh list.
 * The list loads once at creation and again on each pull-down. getServerData posts the user id,
 * token, area id and building id. On success it replaces the list field with the parsed "list"
 * array, and changeData passes that list to the adapter. onActivityResult starts an audio-video
 * call through ScreenAV when a REQUEST_CODE_CALL result comes back with RESULT_OK, using the
 * returned "str" extra as the call target. Every response path ends the refresh indicator.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.MonitorAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Equipment;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.doubango.imsdroid.Screens.ScreenAV;
import org.doubango.ngn.media.NgnMediaType;

public class MonitorActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are request codes for results returned to this activity; onActivityResult acts only on
	 * REQUEST_CODE_CALL.
	 */
	public static final int REQUEST_CODE_CALL = 1;
	public static final int REQUEST_CODE_DEL  = 2; 
	

	private PullToRefreshListView listlv;
	private MonitorAdapter monitorAdapter;

	/**
	 * Starts empty and is given to the adapter in init. Each successful load replaces this
	 * reference, so the adapter only sees the new data through setData in changeData.
	 */
	private List<Equipment> list = new ArrayList<Equipment>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match before the intent is read. A cancelled result therefore never
		// reaches getStringExtra.
		if (resultCode == Activity.RESULT_OK && requestCode == MonitorActivity.REQUEST_CODE_CALL) {
			String str = data.getStringExtra("str");
			ScreenAV.makeCall(str, NgnMediaType.AudioVideo);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor_out);

		init();
		bind();
		fillData();
	}

	private void fillData() {
		getServerData();
	}

	/**
	 * 初始化页面控件
	 */
	private void init() {
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		monitorAdapter = new MonitorAdapter(this, list);
		// Only pull-from-start is enabled, so the list refreshes as a whole and has no paging;
		// onPullUpToRefresh does nothing.
		listlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listlv.setAdapter(monitorAdapter);
	}

	private void bind() {
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getServerData();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}


	}

	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		// The user id, token, area id and building id all come from the inherited baseLoginUser,
		// which scope the equipment returned.
		params.put("userId", baseLoginUser.getId());
		params.put("token",baseLoginUser.getToken());
		params.put("areaId",baseLoginUser.getAreaId());
		params.put("buildingId",baseLoginUser.getBuildingId());
		ManGoHttpClient.post(Constants.ServerURL.equimentlist, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				// When the server reports failure, its info text is shown and the indicator stops.
				// The current list and adapter stay as they were.
				if(!json.getBoolean("success")){
					Toast.makeText(MonitorActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
					listlv.onRefreshComplete();
				}else{
					// fastjson's parseArray can return null for a missing array. The check below
					// turns that into an empty list, so the adapter always gets a non-null list.
					list=com.alibaba.fastjson.JSONObject.parseArray(json.getString("list"),Equipment.class);
					if(list==null)list=new ArrayList<Equipment>();
					changeData();
				}

			}

			@Override
			public void onFailure(int statusCode,
								  Header[] headers, String responseString,
								  Throwable throwable) {
				// This overload handles a non-JSON error body and the next one handles a JSON
				// error body or none. Each stops the indicator so the list does not stay stuck
				// refreshing.
				Toast.makeText(MonitorActivity.this, "获取首页数据失败", Toast.LENGTH_SHORT).show();
				listlv.onRefreshComplete();
				super.onFailure(statusCode, headers, responseString,
						throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, org.json.JSONObject errorResponse) {
				Toast.makeText(MonitorActivity.this, "获取首页数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				listlv.onRefreshComplete();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private void changeData() {
		// The adapter gets the newly parsed list object, since getServerData replaced the field
		// rather than filling the old list.
		monitorAdapter.setData(list);
		monitorAdapter.notifyDataSetChanged();
		
		// Closes the pull-down indicator after a successful load; the failure paths close it themselves.
		listlv.onRefreshComplete();

	}




}
