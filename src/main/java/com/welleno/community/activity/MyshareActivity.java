/*
 * Shows the signed-in user's shares in a pull-to-refresh list that is fetched from the server page
 * by page, and lets each row be praised or un-praised. getServerData fills the shared list
 * starting at startIndex. Pull-down resets startIndex to 0, pull-up advances it, and a failed
 * request takes the advance back. The adapter is given a handler whose MSG_PRAISE messages carry a
 * Share to goPraise, and an "updateShare" broadcast puts a new share at the top. Every path that
 * changes list ends in changeData, which redraws the list and closes the refresh indicator.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.ShareAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Share;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyshareActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private TextView nocontent;
	private ImageView imageView;
	private PullToRefreshListView listlv;
	private ShareAdapter shareAdapter;
	/**
	 * Rows shown by the adapter; they are cleared only when a response arrives for startIndex 0,
	 * and otherwise each page is appended.
	 */
	private List<Share> list = new ArrayList<Share>();
	/**
	 * Whether another page may exist; it is set from the size of the last response and checked by
	 * pull-up before it requests.
	 */
	private boolean isRequestData = true;
	/**
	 * Row offset sent to the server; each page moves it by COMMON_PAGESIZE - 1, because one item
	 * of every full page is dropped.
	 */
	private int startIndex = 0;
	/**
	 * Message code the handler reacts to; msg.obj must be the Share whose praise is toggled.
	 */
	public final static int MSG_PRAISE = 1;// 点赞

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cloud_myshare);
		init();
		bind();
		fillData();
		
		// The receiver is registered here and unregistered in onDestroy, so it lives for the
		// activity's whole life.
		IntentFilter filter = new IntentFilter();  
        filter.addAction("updateShare");  
        registerReceiver(mReceiver, filter);  
	}

	private void fillData() {
		getServerData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver); 
	}
	
	private void bind() {

		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// position is offset by one for the pull-to-refresh header
				Intent intent = new Intent(MyshareActivity.this,
						ShareDetailActivity.class);
				intent.putExtra("id", list.get(position-1).getId());
				startActivity(intent);
			}
		});
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts over, because the response for offset 0 clears list before
				// adding rows.
				startIndex = 0;
				shareAdapter.notifyDataSetChanged();
				listlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// A full page returns COMMON_PAGESIZE items but keeps only COMMON_PAGESIZE -
					// 1, so the next page starts right after them; if the size were 10, the
					// offsets would go 0, 9, 18.
					startIndex += Constants.COMMON_PAGESIZE - 1;
					shareAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					getServerData();
				} else {
					// With no more pages the indicator is still closed after a second, so the pull
					// gesture ends.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listlv.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
	}

	private void init() {
		imageView = (ImageView) findViewById(R.id.imageView);
		nocontent = (TextView) findViewById(R.id.nocontent);
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		// The adapter receives this same list instance and this handler, and praise taps reach
		// goPraise through the handler.
		shareAdapter = new ShareAdapter(this, list, getVmWidth(), handler,MyApp.getInstance().readLoginUser());
		// BOTH enables pull-down refresh and pull-up paging.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(shareAdapter);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PRAISE:
				Share shareMsg = (Share) msg.obj;
				goPraise(shareMsg);
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, including the first one right after onCreate, so the first
		// page is requested twice at startup. The request starts from the first row.
		startIndex = 0;
		getServerData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 访问服务器数据
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("startIndex", startIndex);
		requestParams.put("pageSize", Constants.COMMON_PAGESIZE);
		// Without a signed-in user, the request goes out with only the paging fields.
		if(MyApp.getInstance().readLoginUser()!=null){
			requestParams.put("userId",MyApp.getInstance().readLoginUser().getId());
			requestParams.put("token", MyApp.getInstance().readLoginUser().getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.mysharelist,
				requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						// A failure reported by the server closes the refresh indicator, takes back
						// the offset a pull-up added, and shows its info text.
						if (!jsonObject.getBoolean("success")) {
							listlv.onRefreshComplete();
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
							Toast.makeText(MyshareActivity.this,
									jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
							return;
						}

						nocontent.setVisibility(View.GONE);
						imageView.setVisibility(View.GONE);
						List<Share> oLists = com.alibaba.fastjson.JSONObject.parseArray(
								jsonObject.getString("list"), Share.class);
						
						// Clearing at offset 0 happens before the empty check, so a refresh that
						// returns nothing leaves the list empty and shows the no-content views.
						if (startIndex == 0) {
							list.clear();
						}
						if (oLists == null || oLists.size() == 0) {
							if (startIndex == 0) {
								nocontent.setVisibility(View.VISIBLE);
								imageView.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(MyshareActivity.this, "木有数据了~",
										Toast.LENGTH_SHORT).show();
							}
							// isRequestData stays false until a later full page sets it back to
							// true.
							isRequestData = false;
						} else {
							// A short page means the server has nothing more, so all of its items
							// are kept.
							if (oLists.size() < Constants.COMMON_PAGESIZE) {
								list.addAll(oLists);
								isRequestData = false;
							} else {
								// the extra last item only signals that more pages exist
								oLists.remove(oLists.size() - 1);
								list.addAll(oLists);
								isRequestData = true;
							}
						}
						changeData();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						listlv.onRefreshComplete();
						// This is the same rollback as the server-error branch, so the next
						// pull-up asks for the same offset again.
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(MyshareActivity.this, "获取分享失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						listlv.onRefreshComplete();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(MyshareActivity.this,
								"获取分享失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 刷新列表并结束刷新状态
	 */
	private void changeData() {
		// setData is handed the same list the adapter was built with; onRefreshComplete also ends
		// any refresh started by a pull.
		shareAdapter.setData(list);
		shareAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}
	@SuppressLint("ShowToast")
	public void goPraise(Share share) {
		// Expects readLoginUser() to return a user, since its id and token are read without a
		// check.
		RequestParams requestParams = new RequestParams();
		requestParams.put("type", Constants.PRAISE_TYPE.SHARE);
		requestParams.put("referId", share.getId());
		requestParams.put("userId", MyApp.getInstance().readLoginUser().getId());
		requestParams.put("token", MyApp.getInstance().readLoginUser().getToken());
		// A share that already has the praise is sent to cancelPraise; otherwise it is sent to
		// newPraise.
		ManGoHttpClient.post(share.getHasPraise()?Constants.ServerURL.cancelPraise:Constants.ServerURL.newPraise,
				requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (!jsonObject.getBoolean("success")) {
							Toast.makeText(MyshareActivity.this,
									jsonObject.getString("info"), Toast.LENGTH_SHORT).show();
							return;
						}
						// The tapped share itself is changed, wherever the list holds it now.
						share.setHasPraise(!share.getHasPraise());//取反
						// This reads share.getHasPraise() after the toggle on the line above, so a
						// new praise adds one and a cancel subtracts one.
						share.setPraiseCount(share.getHasPraise()?share.getPraiseCount()+1:share.getPraiseCount()-1);
						changeData();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(MyshareActivity.this, "操作失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(MyshareActivity.this,
								"操作失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // The share from the extra goes in at position 0 without a server call; a later
            // refresh from offset 0 replaces the whole list.
            if("updateShare".equals(intent.getAction())){  
                Share share =(Share) intent.getSerializableExtra("share");
                list.add(0,share);
                changeData();
            }  
        }  
    };
}
