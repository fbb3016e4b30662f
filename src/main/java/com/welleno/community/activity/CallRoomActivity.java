/*
 * Loads a list from the server, and a tap on an entry places an audio-video SIP call to that
 * entry's account. init decides the mode once from the starting intent and keeps it in isCenter.
 * The centre mode fetches devices by area into TiKouJiAdapter, and the other mode fetches the
 * rooms of the current floor of a building into RoomAdapter. getServerData, the click handler and
 * the adapter choice all branch on that flag. The floor starts at 1 and changes through
 * ChooseActivity, whose result updates the label and fetches again.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.RoomAdapter;
import com.welleno.community.adapter.TiKouJiAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Equipment;
import com.welleno.community.pojo.Room;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.doubango.imsdroid.Screens.ScreenAV;
import org.doubango.ngn.media.NgnMediaType;
import org.json.JSONObject;

/**
 * 呼叫房间
 * Started by ChooseCallRomActivity: with "areaId" it lists the management centre's units of the
 * estate, with "buildingId" and "floorNum" the rooms of one floor of the building. A tap calls the
 * row's SIP account.
 */
public class CallRoomActivity extends BaseActivity implements View.OnClickListener {
	private TextView floortv;
	private RelativeLayout floorChoose;
	private NoScrollGridView listgv;
	private List<Room> roomList = new ArrayList<>();
	private List<Equipment> equipmentList = new ArrayList<>();
	private RoomAdapter roomAdapter;
	private TiKouJiAdapter tiKouJiAdapter;
	private boolean isCenter;
	/**
	 * floorIndex starts at 1, so the first room request asks for floor 1; floorNum is only
	 * forwarded to ChooseActivity.
	 */
	private int areaId, buildingId, floorNum, floorIndex = 1;
	public static final int REQUEST_CODE_CHOOSE_FLOOR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_list);
		init();
		bind();
		getServerData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_FLOOR) {
			// A result without floorIndex falls back to 1. For example, picking 5 shows "5楼" and
			// requests rooms with floor=5.
			floorIndex = data.getIntExtra("floorIndex", 1);
			floortv.setText(floorIndex + "楼");
			getServerData();
		}
	}

	private void init() {
		floortv = (TextView) findViewById(R.id.floortv);
		floorChoose = (RelativeLayout) findViewById(R.id.floorChoose);
		listgv = (NoScrollGridView) findViewById(R.id.listgv);
		// Only the management centre row passes areaId alone.
		isCenter = getIntent().hasExtra("areaId");
		areaId = getIntent().getIntExtra("areaId", 0);
		buildingId = getIntent().getIntExtra("buildingId", 0);
		floorNum = getIntent().getIntExtra("floorNum", 0);
		if (isCenter) {
			// The centre request sends no floor, so the floor chooser is hidden in that mode.
			floorChoose.setVisibility(View.GONE);
			tiKouJiAdapter = new TiKouJiAdapter(this, equipmentList);
			listgv.setAdapter(tiKouJiAdapter);
		} else {
			floortv.setText(floorIndex + "楼");
			roomAdapter = new RoomAdapter(this, roomList, false);
			listgv.setAdapter(roomAdapter);
		}
	}

	private void bind() {
		floorChoose.setOnClickListener(this);
		listgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the list last passed to the adapter. getServerData reassigns
				// that same field on each load, so the adapter and the click handler stay in step.
				String sip = isCenter ? equipmentList.get(position).getSipact() : roomList.get(position).getSipact();
				// With a blank account no call is made; only a toast is shown.
				if (StringUtils.isBlank(sip)) {
					Toast.makeText(CallRoomActivity.this, "未发现设备，无法启动呼叫！", Toast.LENGTH_SHORT).show();
				} else {
					ScreenAV.makeCall(sip, NgnMediaType.AudioVideo);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.floorChoose) {
			startActivityForResult(new Intent(this, ChooseActivity.class).putExtra("floorNum", floorNum).putExtra("type", Constants.CHOOSE_TYPE.FLOOR), REQUEST_CODE_CHOOSE_FLOOR);
		}
	}

	//联网获取房间（管理中心为设备）列表
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		if (isCenter) {
			params.put("areaId", areaId);
		} else {
			params.put("buildingId", buildingId);
			params.put("floor", floorIndex);
		}
		// The endpoint is chosen by the same flag as the parameters, so the mode's parameters
		// always go to the mode's endpoint.
		ManGoHttpClient.post(isCenter ? Constants.ServerURL.machineList : Constants.ServerURL.roomlist, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				// When success is false, the server's info text is shown and the list on screen
				// stays as it was.
				if (!json.getBoolean("success")) {
					Toast.makeText(CallRoomActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				} else if (isCenter) {
					equipmentList = com.alibaba.fastjson.JSONObject.parseArray(json.getString("list"), Equipment.class);
					// The adapter is handed the new list object, not just notified, because the
					// field now points at a different list.
					tiKouJiAdapter.setData(equipmentList);
					tiKouJiAdapter.notifyDataSetChanged();
					// An empty result still clears the grid and then explains why it is empty.
					if (equipmentList.size() == 0) {
						Toast.makeText(CallRoomActivity.this, "没有设备数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					roomList = com.alibaba.fastjson.JSONObject.parseArray(json.getString("list"), Room.class);
					roomAdapter.setData(roomList);
					roomAdapter.notifyDataSetChanged();
					if (roomList.size() == 0) {
						Toast.makeText(CallRoomActivity.this, "没有房间数据", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads only show a toast, and the current list is kept.
				Toast.makeText(CallRoomActivity.this, "获取房间列表失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(CallRoomActivity.this, "获取房间列表失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
