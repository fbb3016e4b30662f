/*
 * Fetches the room's call-transfer candidates for the logged-in user and shows them in a list
 * whose adapter reads the activity's list field directly. A tap posts the chosen entry's id to the
 * server. Only when the server reports success does the screen return a label and close. Both
 * requests send the user id, token and roomId. When a reply has success false, its info text is
 * shown and nothing else changes.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.CallTransfer;
import com.welleno.custom.ListView4ScrollView;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 转呼号码
 * Lists the room's members that calls to the room can be passed to; a tap makes that member the
 * default and returns "name" to PersonalSettingActivity.
 */
public class CallTransferActivity extends BaseActivity {
	private ListView4ScrollView listlv;
	private List<CallTransfer> list = new ArrayList<>();
	private TransferAdapter adapter;
	/**
	 * A missing roomId extra reads as 0 and is sent to the server as is.
	 */
	private int roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_transfer);
		roomId = getIntent().getIntExtra("roomId", 0);
		listlv = (ListView4ScrollView) findViewById(R.id.listlv);
		adapter = new TransferAdapter();
		listlv.setAdapter(adapter);
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tap reads the same list field as the adapter, so the row tapped is the entry
				// whose id is sent.
				setTransfer(list.get(position));
			}
		});
		getServerData();
	}

	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		// This needs a logged-in user from BaseActivity, because its id and token are read without
		// a check.
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		params.put("roomId", roomId);
		ManGoHttpClient.post(Constants.ServerURL.callTransferList, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				Log.i("json", response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(CallTransferActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					// Because TransferAdapter reads the list field on every call, reassigning the
					// field and then calling notifyDataSetChanged is enough to show the new rows.
					list = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), CallTransfer.class);
					adapter.notifyDataSetChanged();
					// An empty list still refreshes the view, so old rows disappear, and a toast
					// explains it.
					if (list.size() == 0) {
						Toast.makeText(CallTransferActivity.this, "没有转呼号码", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(CallTransferActivity.this, "获取转呼号码失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(CallTransferActivity.this, "获取转呼号码失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Makes the member the room's call-transfer number and hands its label back as "name", in the
	 * form PersonalSettingActivity shows the default in.
	 */
	private void setTransfer(final CallTransfer callTransfer) {
		RequestParams params = new RequestParams();
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		params.put("roomId", roomId);
		// Only the entry's id says which member to pick; the list is not changed here, so the tick
		// moves only on the caller's next load.
		params.put("id", callTransfer.getId());
		ManGoHttpClient.post(Constants.ServerURL.setCallTransfer, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// The server's info text is shown for both outcomes, so a refusal is explained in
				// the server's own words.
				Toast.makeText(CallTransferActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
				if (result.getBoolean("success")) {
					// For example, name A with relation B returns "A(B)"; on failure the screen
					// stays open and the result is left unset.
					setResult(RESULT_OK, new Intent().putExtra("name", callTransfer.getName() + "(" + callTransfer.getRelativeStr() + ")"));
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(CallTransferActivity.this, "设置转呼号码失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(CallTransferActivity.this, "设置转呼号码失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	class TransferAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since the entries have no id that the list view
			// uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row is inflated only when there is no recycled view; all three views are
				// set each time, so a reused row never keeps another entry's text or tick.
				convertView = LayoutInflater.from(CallTransferActivity.this).inflate(R.layout.item_call_transfer, null);
			}
			CallTransfer callTransfer = list.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(callTransfer.getName());
			((TextView) convertView.findViewById(R.id.relativetv)).setText(callTransfer.getRelativeStr());
			// The tick marks the room's current call-transfer number.
			convertView.findViewById(R.id.chooseimg).setVisibility(callTransfer.getIsDefault() == 1 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
