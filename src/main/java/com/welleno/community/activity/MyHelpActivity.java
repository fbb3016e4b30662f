/*
 * Shows the logged-in user's help posts in a pull-to-refresh list that pages at both ends, and
 * lets each post be praised or unpraised. getServerData posts an offset (startIndex), a page size
 * and time ordering. Pull-down resets the offset to 0 and reloads; pull-up moves it forward and
 * appends the next page. The list, the offset and the isRequestData flag are shared by the refresh
 * listener and the response callbacks. MSG_PRAISE messages on the handler, which is also given to
 * the adapter, carry a Help that goPraise sends to the praise or cancel endpoint. On success
 * goPraise flips the item's flag and count locally.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.welleno.community.adapter.HelpAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Help;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class MyHelpActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	private PullToRefreshListView listlv;
	private HelpAdapter helpAdapter;

	/**
	 * The adapter receives this same list object, which is changed in place by clear and addAll
	 * and is never replaced.
	 */
	public List<Help> list = new ArrayList<Help>();
	/**
	 * Stays true while the last page came back full. Pull-up only sends a request while this is
	 * true.
	 */
	private boolean isRequestData = true;
	/**
	 * The offset sent to the server. A response that arrives while it is 0 clears the list first.
	 */
	private int startIndex = 0;

	public final static int MSG_PRAISE = 1;
	private ImageView imageView;
	private TextView nocontent;
	
	public static int type;
	public static int all = 0;

	public static Map<Integer, Integer> categoryIdsMap = new HashMap<Integer, Integer>();

	public static boolean isSureChoose = false;
	private int orderType;
	private boolean isSel;
	
	/**
	 * Built with the no-argument constructor during field setup, so it uses the looper of the
	 * thread creating the activity. A MSG_PRAISE message must carry a Help in obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PRAISE:
				Help help=(Help)msg.obj;
				goPraise(help);
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cloud_myhelp);

		init();
		bind();
		fillData();
	}

	private void init() {
		nocontent = (TextView) findViewById(R.id.nocontent);
		imageView = (ImageView) findViewById(R.id.imageView);

		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		helpAdapter = new HelpAdapter(this, list, getVmWidth(),
				handler, baseLoginUser);
		// BOTH lets a pull-down reload from the start and a pull-up ask for the next page.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(helpAdapter);
	}

	private void fillData() {
		getServerData();
	}

	private void bind() {
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the response clear the list instead of appending. The
				// failure rollback also skips a zero offset.
				startIndex = 0;
				helpAdapter.notifyDataSetChanged();
				listlv.setRefreshing(true);
				getServerData();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// The offset moves by one less than the page size because each page shows that
					// many items. With a page size of 11, the offsets run 0, 10, 20.
					startIndex+=(Constants.COMMON_PAGESIZE-1);
					helpAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					getServerData();
				} else {
					// With no more data, the indicator that the pull started is closed after one
					// second and no request is sent.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							
							listlv.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
		
		
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(MyHelpActivity.this,HelpDetailActivity.class);
				// Position 0 is treated as a header row, so the first post, at position 1, maps to
				// list index 0.
				intent.putExtra("id", list.get(position-1).getId());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		params.put("orderType", Constants.HELP_ORDER.TIME);
		// Without a stored login user, the request goes out with no userId or token.
		if(MyApp.getInstance().readLoginUser() != null){
			params.put("userId", MyApp.getInstance().readLoginUser().getId());
			params.put("token", MyApp.getInstance().readLoginUser().getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.myhelplist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						
						if (!json.getBoolean("success")) {
							listlv.onRefreshComplete();
							// Undoes the step that a pull-up added, so a retry asks for the same
							// page. With a page size of 11, an offset of 10 goes back to 0.
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
							Toast.makeText(MyHelpActivity.this,
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							// Any successful response hides the empty-state views first. They come
							// back below only when the first page is empty.
							nocontent.setVisibility(View.GONE);
							imageView.setVisibility(View.GONE);
							
							List<Help> oLists = com.alibaba.fastjson.JSONObject.parseArray(json
									.getString("list"), Help.class);
							// Only the first page clears the list; later pages append to it.
							if (startIndex == 0) {
								list.clear();
							}
							if(oLists != null && oLists.size() != 0){
								// a full page carries one extra item that only signals more data
								if(oLists.size() < Constants.COMMON_PAGESIZE){
									list.addAll(oLists);
									isRequestData = false;
								}else{
									oLists.remove(oLists.size()-1);
									list.addAll(oLists);
									isRequestData = true;
								}
							}else{
								// An empty first page shows the empty-state views. An empty later
								// page only shows a toast. Both stop further pull-up requests.
								if(startIndex == 0)
								{
									nocontent.setVisibility(View.VISIBLE);
									imageView.setVisibility(View.VISIBLE);
								}else{
									Toast.makeText(MyHelpActivity.this,"木有数据了~", Toast.LENGTH_SHORT).show();
								}
								
								isRequestData = false;
							}
	
							// Each successful path ends here, which also closes the refresh
							// indicator.
							changeData();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both failure paths close the refresh indicator so the list does not stay
						// stuck refreshing, and take back the offset a failed pull-up added.
						listlv.onRefreshComplete();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(MyHelpActivity.this, "获取帮帮忙失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						listlv.onRefreshComplete();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(MyHelpActivity.this, "获取帮帮忙失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	private void changeData() {
		// This passes the same list object the adapter was built with.
		helpAdapter.setData(list);
		helpAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}

	/**
	 * 点赞或取消：hasPraise 决定调用哪个接口，成功后翻转标记并调整数量
	 */
	public void goPraise(final Help help) {
		RequestParams params = new RequestParams();
		params.put("type", Constants.PRAISE_TYPE.HELP);
		params.put("referId", help.getId());
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		// The current hasPraise value picks the endpoint: a praised post is sent to cancelPraise,
		// any other to newPraise.
		ManGoHttpClient.post(help.getHasPraise() ? Constants.ServerURL.cancelPraise
				: Constants.ServerURL.newPraise, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!json.getBoolean("success")) {
					Toast.makeText(MyHelpActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
					return;
				}
				// The flag is flipped first and the count follows the new flag. A praised post
				// with 5 praises becomes unpraised with 4; an unpraised one with 5 becomes praised
				// with 6.
				help.setHasPraise(!help.getHasPraise());
				help.setPraiseCount(help.getPraiseCount() + (help.getHasPraise() ? 1 : -1));
				changeData();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On either failure only a toast is shown; the post's flag and count are
				// unchanged.
				Toast.makeText(MyHelpActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				Toast.makeText(MyHelpActivity.this, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
