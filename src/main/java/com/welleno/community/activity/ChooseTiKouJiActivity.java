/*
 * Fetches the equipment list for the logged-in user's building from the buildsip endpoint, shows
 * it in a list, and places an audio-video call to the SIP account of the tapped entry. onCreate
 * runs init, bind and fillData in that order, so the list view exists before its click listener
 * and adapter are attached. The adapter starts on an empty list; on a successful response the
 * parsed list replaces equipmentList and is handed to the adapter. The click handler then reads
 * the same equipmentList by position.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.TiKouJiAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Equipment;
import com.welleno.custom.ListView4ScrollView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.doubango.imsdroid.Screens.ScreenAV;
import org.doubango.ngn.media.NgnMediaType;
import org.json.JSONObject;

/***
 * 选择梯口机 进入可视对讲界面呼叫
 * 获取梯口机列表 使用buildsip
 *
 */
public class ChooseTiKouJiActivity extends BaseActivity implements View.OnClickListener {

	private ListView4ScrollView listlv;
	/**
	 * Starts empty so the adapter has a list before the request returns; on success it is replaced
	 * by a new list, not filled in place.
	 */
	private List<Equipment> equipmentList = new ArrayList<Equipment>();
	private TiKouJiAdapter tiKouJiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_tikouji);

		init();
		bind();
		fillData();
	}

	private void init() {
		listlv = (ListView4ScrollView)findViewById(R.id.listlv);
	}

	private void bind() {

		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty or null list means nothing has loaded yet, so the tap shows the
				// no-device toast instead of indexing the list.
				if(equipmentList!=null&&equipmentList.size()!=0){
					String sip = equipmentList.get(position).getSipact();
					// An entry without a SIP account gets the same toast as an empty list, so no
					// call is attempted with a blank address.
					if(StringUtils.isBlank(sip)){
						Toast.makeText(ChooseTiKouJiActivity.this, "未发现设备，无法启动呼叫！", Toast.LENGTH_SHORT).show();
					}else{
						ScreenAV.makeCall(sip, NgnMediaType.AudioVideo);
					}

				}else{
					Toast.makeText(ChooseTiKouJiActivity.this, "未发现设备，无法启动呼叫！", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	private void fillData() {
		tiKouJiAdapter = new TiKouJiAdapter(ChooseTiKouJiActivity.this, equipmentList);
		listlv.setAdapter(tiKouJiAdapter);

		// The request is sent only after the adapter is attached, so the success callback always
		// has an adapter to update.
		getServerData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stateCommon:
			break;

		default:
			break;
		}

	}	

	@SuppressLint("ShowToast")
	public void getServerData(){  
		RequestParams params = new RequestParams();
		// The building id comes from baseLoginUser, inherited from BaseActivity, so a user must be
		// logged in before this screen opens.
		params.put("buildingId", baseLoginUser.getBuildingId());
		ManGoHttpClient.post(Constants.ServerURL.buildsip, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The response is parsed again with fastjson from its string form, and the
				// "success", "info" and "list" fields are read from that copy.
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				boolean success = result.getBoolean("success");
				if(!success){		
					Toast.makeText(ChooseTiKouJiActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
				}else{
					//解析梯口机列表
					equipmentList = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Equipment.class);
					// setData followed by notifyDataSetChanged redraws the rows, and the adapter
					// and the click handler now share the same new list.
					tiKouJiAdapter.setData(equipmentList);
					tiKouJiAdapter.notifyDataSetChanged();
					// An empty result still replaces any earlier list, then shows a notice.
					if(equipmentList.size()==0){
						Toast.makeText(ChooseTiKouJiActivity.this, "没有梯口机数据", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// This overload handles failures whose body is not JSON; the overload below
				// handles JSON error bodies. Both show a toast and then call super.
				Toast.makeText(ChooseTiKouJiActivity.this, "获取首页数据失败",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(ChooseTiKouJiActivity.this, "获取首页数据失败，请检查网络",
						Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});

	}
}
