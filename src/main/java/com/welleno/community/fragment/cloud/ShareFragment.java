/*
 * Shows a paged, pull-to-refresh list of shares loaded from the server, and lets the user open a
 * share, go to publishing, or toggle praise on a share. Every load goes through getServerData,
 * which posts startIndex and pageSize. On success it either replaces the list (when startIndex is
 * 0) or appends to it, then changeData pushes the list into the adapter and ends the refresh
 * spinner. Pull-down resets startIndex to 0, and pull-up advances it only while isRequestData is
 * true. Praise requests arrive as handler messages, and an "updateShare" broadcast puts a new
 * share at the top.
 */
package com.welleno.community.fragment.cloud;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.PlayOutActivity;
import com.welleno.community.activity.ShareDetailActivity;
import com.welleno.community.adapter.ShareAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Share;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshBase.Mode;
import com.welleno.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 云社区的分享界面
 * 
 */
public class ShareFragment extends BaseFragment implements OnClickListener,OnScrollListener {
	private ShareAdapter shareAdapter;
	/**
	 * The one list the adapter was built with; every load and broadcast edits it in place, and
	 * changeData hands the same object back to the adapter.
	 */
	private List<Share> list = new ArrayList<Share>();// 数据源
	private PullToRefreshListView listlv;
	/**
	 * True only after the last response was a full page, so pull-up knows another page may exist;
	 * an empty or short page sets it false.
	 */
	private boolean isRequestData = true;
	/**
	 * Row offset sent as startIndex; 0 means the next success replaces the list instead of
	 * appending to it.
	 */
	private int startIndex = 0;
	private TextView nocontent;
	private ImageView imageView,goPublishImg;
	public static final int MSG_PRAISE = 1;//点赞
	/**
	 * Receives MSG_PRAISE messages whose obj is the Share to praise or unpraise; this handler is
	 * passed to the adapter in init.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PRAISE:
				Share shareMsg = (Share) msg.obj;
				goPraise(shareMsg);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_cloud_share, null);
		init(mainView);
		bind();
		// fillData starts one load here, and onResume starts another when the fragment resumes.
		fillData();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("updateShare");
		// Registered on the activity here and unregistered in onDestroyView. Each onCreateView
		// registers the receiver once, so the two calls must stay paired.
		getActivity().registerReceiver(mReceiver, mFilter);
		return mainView;
	}

	private void fillData() {
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		getServerData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(mReceiver);
	}

	/**
	 * 绑定点击事件
	 */
	private void bind() {
		goPublishImg.setOnClickListener(this);
		listlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getActivity(), ShareDetailActivity.class);
				// List positions are one ahead of indexes in list, so position i opens the share
				// at list.get(i-1).
				intent.putExtra("id", list.get(i-1).getId());
				startActivity(intent);
			}
		});
		listlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting to 0 makes the response clear the list and start over from the first
				// row.
				startIndex = 0;
				shareAdapter.notifyDataSetChanged();
				listlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// Pages overlap by one row because a full page drops its last row, which the
					// next request fetches again. With a page size of 10: the first request asks
					// for rows 0–9 and keeps 0–8, and pull-up then sets startIndex to 9 and asks
					// for rows 9–18.
					startIndex += (Constants.COMMON_PAGESIZE-1);
					shareAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					getServerData();
				} else {
					// With no more pages, no request is sent; the spinner is ended after one
					// second and a toast is shown.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), "没有数据了~", Toast.LENGTH_SHORT).show();
							listlv.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
	}

	private void init(View mainView) {
		goPublishImg = (ImageView) mainView.findViewById(R.id.goPublishImg);
		nocontent = (TextView) mainView.findViewById(R.id.nocontent);
		listlv = (PullToRefreshListView) mainView.findViewById(R.id.listlv);
		// The adapter shares this fragment's list and handler, and gets the login user as read at
		// creation time.
		shareAdapter = new ShareAdapter(getActivity(), list,getVmWidth(),handler,MyApp.getInstance().readLoginUser());// 创建适配器
		listlv.setMode(Mode.BOTH);
		listlv.setAdapter(shareAdapter);
		imageView = (ImageView) mainView.findViewById(R.id.imageView);
	}

	@Override
	public void onResume() {
		super.onResume();
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		// Reloads from the first row on every resume.
		startIndex = 0;
		getServerData();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goPublishImg:
			Intent intent = new Intent(getActivity(),PlayOutActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取动态数据
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		// A logged-in user adds userId and token; without one, the list is requested with paging
		// fields only.
		if(MyApp.getInstance().readLoginUser()!=null){
			params.put("userId", MyApp.getInstance().readLoginUser().getId());
			params.put("token", MyApp.getInstance().readLoginUser().getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.sharelist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Responses can arrive after the fragment has left its activity; returning
						// then keeps toasts and views from being used without an activity.
						if (getActivity() == null) return;
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						if (!result.getBoolean("success")) {
							listlv.onRefreshComplete();
							// A rejected pull-up rolls startIndex back by the step it added, so
							// the next pull-up asks for the same page again.
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
							Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
						} else {
							List<Share> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"),
									Share.class);
							if (startIndex == 0) {
								list.clear();
							}
							// An empty first page shows the no-content text and image. An empty
							// later page only shows a toast, and the list keeps what it had.
							// Either way, paging stops.
							if ((oLists == null) || (oLists.size() == 0)) {
								if (startIndex == 0) {
									nocontent.setVisibility(View.VISIBLE);
									imageView.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
								}
								isRequestData = false;
							} else {
								// A short page is the last one and is kept whole; a full page
								// drops its final row, which the next pull-up fetches at the new
								// startIndex.
								if (oLists.size() < Constants.COMMON_PAGESIZE) {
									list.addAll(oLists);
									isRequestData = false;
								} else {
									oLists.remove(oLists.size() - 1);
									list.addAll(oLists);
									isRequestData = true;
								}
							}
							changeData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (getActivity() == null) return;
						// Ends the refresh spinner on failure; otherwise the list stays stuck in
						// its refreshing state. A failed pull-up takes back the offset it added.
						listlv.onRefreshComplete();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(getActivity(), "获取分享失败", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						if (getActivity() == null) return;
						listlv.onRefreshComplete();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(getActivity(), "获取分享失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable, errorResponse);
					}
				}
		);
	}

	/**
	 * Runs after each list change to redraw the rows and end any pull-to-refresh in progress.
	 */
	private void changeData() {
		shareAdapter.setData(list);
		shareAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}

	/**
	 * 点赞或取消
	 * @param share
	 */
	@SuppressLint("ShowToast")
	public void goPraise(final Share share) {
		 RequestParams params = new RequestParams();
		 params.put("type", Constants.PRAISE_TYPE.SHARE);
		 params.put("referId", share.getId());
		 params.put("userId",MyApp.getInstance().readLoginUser().getId());
		 params.put("token", MyApp.getInstance().readLoginUser().getToken());
		 // The share's current flag chooses the endpoint: already praised goes to cancelPraise,
		 // otherwise newPraise. The flag and count change only after the server reports success.
		 ManGoHttpClient.post(share.getHasPraise()?Constants.ServerURL.cancelPraise:Constants.ServerURL.newPraise,
				 params, new JsonHttpResponseHandler() {
				 @Override
				 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					 if (getActivity() == null) return;
					 super.onSuccess(statusCode, headers, response);
					 com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					if(!result.getBoolean("success")){
						Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						// Inverts the praise flag of the tapped share itself, wherever the list
						// holds it now. The next line reads share.getHasPraise() after this flip,
						// so a flag that is now true means one praise was added.
						share.setHasPraise(!share.getHasPraise()?true:false);
						share.setPraiseCount(share.getHasPraise()?share.getPraiseCount()+1:share.getPraiseCount()-1);
						changeData();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					 if (getActivity() == null) return;
					 Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
					 super.onFailure(statusCode, headers, responseString, throwable);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					 if (getActivity() == null) return;
					 Toast.makeText(getActivity(), "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
					 super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			 }
	 	);
	}

	/**
	 * 注册广播，用来更新动态
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("updateShare".equals(action)) {
				Share share = (Share)intent.getSerializableExtra("share");
				// The share from the broadcast is added at index 0, ahead of loaded rows, without
				// a server request.
				list.add(0, share);
				changeData();
			}
		}
	};
}
