/*
 * Shows the logged-in user's family members in a pull-to-refresh list and acts on results from
 * other screens, either to dial a member or to remove one. The member list is fetched on create
 * and again on each pull-down. Each response replaces the list field, and changeData then hands it
 * to the adapter and ends the refresh spinner. A delete result triggers a server call, and on
 * success the row is removed by index from that same list before changeData redraws it. Every
 * request sends the id and token of baseLoginUser, which comes from the base class.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.FamilyAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.User;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/*----------------------------------
 * 功能说明：我的家庭--家庭成员
 *----------------------------------*/
public class FamilyActivity extends BaseActivity implements
		View.OnClickListener {
	
	private PullToRefreshListView listlv;
	private FamilyAdapter familyAdapter;
	/**
	 * Shared by the adapter and both network callbacks. getServerData swaps in a new list object,
	 * so the adapter is resynced through setData instead of relying on the reference it got at
	 * construction.
	 */
	private List<User> list = new ArrayList<User>();
	// 申请相关的requestCode
	public final static int REQUEST_CODE_CALL = 0x0001;
	public final static int REQUEST_CODE_DEL = 0x0002;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancel, is ignored for both codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_CALL) { // 拨打电话
				String numStr = data.getStringExtra("str");
				// ACTION_CALL places the call without a dialer confirmation, which the platform
				// allows only with the call-phone permission. An extra of "123" gives the URI
				// tel:123.
				Intent intentCall = new Intent(Intent.ACTION_CALL , Uri.parse("tel:"+ numStr));   
			    startActivity(intentCall);   
			} else if (requestCode == REQUEST_CODE_DEL) { // 删除成员
				int delUserId = data.getIntExtra("referId", 0);
				int position = data.getIntExtra("position", 0);
				// Position 0 is taken to be the owner's row and is never sent for deletion. A
				// missing position extra also defaults to 0 and ends up here.
				if(position==0){
					Toast.makeText(FamilyActivity.this, "业主无法被删除哦~", Toast.LENGTH_SHORT).show();
				}else{
					delFamilyUser(delUserId, position);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_efamily);

		init();
		bind();
		fillData();
	}

	private void fillData() {
		getServerData();
	}

	private void init() {
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		familyAdapter = new FamilyAdapter(FamilyActivity.this, list);
		// Only pull-down refreshes, so onPullUpToRefresh below is never reached.
		listlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listlv.setAdapter(familyAdapter);
	}

	private void bind() {
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getServerData();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
	}


	public void onClick(View v) {

	}

	/*---------------------------------------- 
	 功能：获取家人列表数据
	 参数：null 
	 返回：null
	  -----------------------------------------*/
	@SuppressLint("ShowToast") 
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.familylist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The org.json response is serialized and parsed again with fastjson, so
						// its typed getters and parseArray can be used.
						com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						Log.i("json", response.toString());
						if (!jsonObj.getBoolean("success")) {
							Toast.makeText(FamilyActivity.this,
									jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
							// Ends the pull indicator on the refusal path too; on success
							// changeData does it.
							listlv.onRefreshComplete();
						} else {
							// Replaces the whole list with the server's array mapped to User
							// objects, so a reload shows exactly what the server returned.
							list = com.alibaba.fastjson.JSONObject.parseArray(jsonObj.getString("list"),
									User.class);
							changeData();
						}
					}

					// There are two failure overloads: the handler reports a non-JSON body as a
					// string and a JSON body as an object. Both must end the refresh, or the
					// spinner stays.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(FamilyActivity.this, "获取我的家庭成员失败", Toast.LENGTH_SHORT)
								.show();
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(FamilyActivity.this, "获取我的家庭成员失败，请检查网络", Toast.LENGTH_SHORT)
						.show();
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
					
				});
	}
	
	/*---------------------------------------- 
	 功能：删除家人列表数据
	 参数：null 
	 返回：null
	  -----------------------------------------*/
	@SuppressLint("ShowToast") 
	public void delFamilyUser(int delUserId, final int position) {
		// position is final so the callback can use it. It must still be the member's index in
		// list when the response arrives.
		RequestParams params = new RequestParams();
		params.put("delUserId", delUserId);
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		ManGoHttpClient.post(Constants.ServerURL.delfamilyUser, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						if (!jsonObj.getBoolean("success")) {
							Log.e("info",jsonObj.getString("info"));
							Toast.makeText(FamilyActivity.this,
									jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
						} else {
							// Removes by index through the int overload; for example, position 2
							// drops the third row before the list is redrawn.
							list.remove(position);
							changeData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(FamilyActivity.this, "移除我的家庭成员失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(FamilyActivity.this, "移除我的家庭成员失败，请检查网络", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}

				});
	}
	
	
	/**
	 * Shared end step for load and delete: it rebinds the current list, redraws the rows and
	 * closes any pull-to-refresh in progress.
	 */
	private void changeData(){
		familyAdapter.setData(list);
		familyAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}
}
