/*
 * Shows the rooms of one building as a grid, with the building id and floor count taken from the
 * launching intent. The first load requests floor 0. Choosing a floor opens ChooseActivity for a
 * result, and a RESULT_OK reply stores the chosen floor, updates the label and reloads. Both
 * loaders replace roomList and hand that same list to the adapter, so a tapped grid position
 * indexes the rows currently shown.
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
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Room;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 房间列表
 * Room picker for one building and floor. The chosen room is handed to SubmitAuthActivity
 * through static fields.
 */
public class RoomListActivity extends BaseActivity implements View.OnClickListener{
	private CircleImageView headImg;
	private TextView floortv;
	private NoScrollGridView listgv;
	
	private RelativeLayout floorChoose;
	/**
	 * Must be the same list the adapter displays, because item clicks read roomList by grid
	 * position; each loader reassigns it and passes it to setData in the same step.
	 */
	private List<Room> roomList=new ArrayList<>();
	private RoomAdapter roomAdapter;
	private int startIndex;
	private boolean isRequestData=true;
	/**
	 * floorIndex starts at 1 and is replaced by the floor chosen in ChooseActivity; floorNum and
	 * buildingId come from the intent and default to 0 when absent.
	 */
	private int floorIndex=1,floorNum,buildingId;
	/**
	 * Request code that onActivityResult matches to recognise the floor-picker reply.
	 */
	public static final int REQUEST_CODE_CHOOSE_FLOOR=1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored, leaving floorIndex and the list
		// unchanged. For example, picking floor 3 sets floorIndex to 3, changes the label to "3楼"
		// and posts floor=3. A missing extra falls back to 1.
		if(resultCode==RESULT_OK&&requestCode==REQUEST_CODE_CHOOSE_FLOOR){
			floorIndex=data.getIntExtra("floorIndex", 1);
			floortv.setText(floorIndex+"楼");
			getServerData();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_list);
		// init must come before fillData because the request there uses buildingId, which init
		// reads from the intent.
		init();
		bind();
		fillData();
	}

	private void init() {
		headImg = (CircleImageView) findViewById(R.id.headImg);
		floortv = (TextView) findViewById(R.id.floortv);
		floorChoose=(RelativeLayout) findViewById(R.id.floorChoose);
		listgv=(NoScrollGridView) findViewById(R.id.listgv);
		roomAdapter=new RoomAdapter(this, roomList, false);
		listgv.setAdapter(roomAdapter);
		buildingId=getIntent().getIntExtra("buildingId", 0);
		floorNum=getIntent().getIntExtra("floorNum", 0);
	}

	private void bind() {
		floorChoose.setOnClickListener(this);
		listgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The room label is the door number followed by "室"; for example, door 302 gives
				// "302室".
				SubmitAuthActivity.roomNameStr=roomList.get(position).getDoorNum()+"室";
				SubmitAuthActivity.roomId=roomList.get(position).getId();
				Intent intent=new Intent(RoomListActivity.this, SubmitAuthActivity.class);
				startActivity(intent);
			}
		});
	}

	private void fillData() {
		// The avatar URL joins the image host constant, the logged-in user's pic value and a fixed
		// processing suffix, in that order.
		String url = Constants.ServerURL.IMG_ACCESS_URL + baseLoginUser.getPic() + "@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(this, url, headImg, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);
		getFirstServerData();
	}
	//联网获取房间列表信息
	private void getFirstServerData() {
		RequestParams params=new RequestParams();
		params.put("buildingId", buildingId);
		params.put("floor", 0);
		ManGoHttpClient.post(Constants.ServerURL.roomlist, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject json=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				// A false success shows the server's info message and leaves the previous list on
				// screen.
				if(!json.getBoolean("success")){
					Toast.makeText(RoomListActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				}else{
					roomList=com.alibaba.fastjson.JSONObject.parseArray(json.getString("list"), Room.class);
					roomAdapter.setData(roomList);
					roomAdapter.notifyDataSetChanged();
					// An empty list still replaces the adapter data, so the grid is cleared before
					// the toast appears.
					if(roomList.size()==0){
						Toast.makeText(RoomListActivity.this, "没有房间数据", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// The failure callbacks only show a toast, so the rooms already shown stay. The
			// JSON-error overload's text also asks the user to check the network.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(RoomListActivity.this, "获取房间列表失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(RoomListActivity.this, "获取房间列表失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.floorChoose:
			// Sends floorNum and the FLOOR choose type to ChooseActivity; the reply comes back to
			// onActivityResult under REQUEST_CODE_CHOOSE_FLOOR.
			startActivityForResult(new Intent(this, ChooseActivity.class).putExtra("floorNum", floorNum).putExtra("type", Constants.CHOOSE_TYPE.FLOOR), REQUEST_CODE_CHOOSE_FLOOR);
			break;
		}
	}
	//联网获取房间列表信息
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params=new RequestParams();
		params.put("buildingId", buildingId);
		params.put("floor", floorIndex);
		ManGoHttpClient.post(Constants.ServerURL.roomlist, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject json=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				if(!json.getBoolean("success")){
					Toast.makeText(RoomListActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				}else{
					roomList=com.alibaba.fastjson.JSONObject.parseArray(json.getString("list"), Room.class);
					roomAdapter.setData(roomList);
					roomAdapter.notifyDataSetChanged();
					if(roomList.size()==0){
						Toast.makeText(RoomListActivity.this, "没有房间数据", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(RoomListActivity.this, "获取房间列表失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(RoomListActivity.this, "获取房间列表失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
