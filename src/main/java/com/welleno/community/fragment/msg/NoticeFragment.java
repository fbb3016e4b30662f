package com.welleno.community.fragment.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.BillsActivity;
import com.welleno.community.activity.CircleDetailActivity;
import com.welleno.community.activity.CircleNoteDetailActivity;
import com.welleno.community.activity.HelpDetailActivity;
import com.welleno.community.activity.MainActivity;
import com.welleno.community.activity.MarketDetailActivity;
import com.welleno.community.activity.PickupDetailActivity;
import com.welleno.community.activity.ShareDetailActivity;
import com.welleno.community.adapter.NoticeAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Message;
import com.welleno.community.pojo.User;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NoticeFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private PullToRefreshListView listlv;
    private TextView nocontent;
    private List<Message> list = new ArrayList<Message>();
    private boolean isRequestData = true;
    private int startIndex = 0;
    private NoticeAdapter noticeAdapter;
    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View mainView = inflater.inflate(R.layout.fragment_msg_notice, null);
		init(mainView);
		bind();
		fillData();
		return mainView;
    }

	private void fillData() {
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		// 获取未读消息数量
		getNoReadCount();
		// 获取通知消息
		getServerData();
	}

	private void bind() {
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is the pull-to-refresh header that the wrapped ListView adds, so the
				// item at pos maps to list index pos - 1; removing the offset would open the
				// message one row below the one tapped.
				Message msg = list.get(pos - 1);
				switch (msg.getType()) {
					case 1:
						Intent shareintent = new Intent(getActivity(), ShareDetailActivity.class);
						shareintent.putExtra("id", msg.getReferId());
						startActivity(shareintent);
						break;
					case 2:
						Intent noteintent = new Intent(getActivity(), CircleNoteDetailActivity.class);
						noteintent.putExtra("id", msg.getReferId());
						startActivity(noteintent);
						break;
					case 3:
						Intent helpintent = new Intent(getActivity(), HelpDetailActivity.class);
						helpintent.putExtra("id", msg.getReferId());
						startActivity(helpintent);
						break;
					case 4:
						Intent marketintent = new Intent(getActivity(), MarketDetailActivity.class);
						marketintent.putExtra("id", msg.getReferId());
						startActivity(marketintent);
						break;
					case 6:
						Intent posintent = new Intent(getActivity(), CircleDetailActivity.class);
						posintent.putExtra("tagIndex", 1);
						posintent.putExtra("id", msg.getReferId());
						posintent.putExtra("creatorId", baseLoginUser.getId());
						startActivity(posintent);
						break;
					case 7:
						Intent srvintent = new Intent(getActivity(), BillsActivity.class);
						startActivity(srvintent);
						break;
					case 9:
						Intent pickitent = new Intent(getActivity(), PickupDetailActivity.class);
						pickitent.putExtra("id", msg.getReferId());
						startActivity(pickitent);
						break;
					default:
						break;
				}

				// 更新已读未读
				if (msg.getIsRead() == 0) {
					// 更改消息状态
					doChangeState(msg.getId());
					// The message is marked read locally right away, without waiting for the
					// server reply, so the row and the badge update at once even if doChangeState
					// fails.
					msg.setIsRead(1);

					// 更改用户信息
					int count = baseLoginUser.getNoReadMsgCount();
					// The unread count is decremented only once per message, because the isRead
					// check above stops a second tap on the same row from subtracting again.
					baseLoginUser.setNoReadMsgCount(count - 1);
					MyApp.getInstance().saveUserInfo(baseLoginUser);

					// 消息改变个数
					MainActivity mainActivity = (MainActivity) getActivity();
					// The cast assumes this fragment is always hosted by MainActivity; any other
					// host throws ClassCastException here, in the count callback and in onResume.
					mainActivity.refreshNoReadView();
				}
				// This runs for every tap, read or unread, so the adapter also redraws and any
				// refresh indicator that is showing is closed.
				changeData();
			}
		});

		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts from the first page and resets the offset that
				// pull-up paging has built up.
				startIndex = 0;
				// 更新显示
				listlv.setRefreshing(true);
				// 刷新未读消息个数
				getNoReadCount();
				// 刷新消息列表
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// The offset grows by one less than the page size, so consecutive pages
					// overlap by one row; with a page size of 10, the offsets run 0, 9, 18.
					startIndex += Constants.COMMON_PAGESIZE - 1;
					// 更新显示
					listlv.setRefreshing(true);
					// 刷新未读消息个数
					getNoReadCount();
					// 刷新消息列表
					getServerData();
				} else {
					//没有更多数据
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

	private void init(View mainView) {
		nocontent = (TextView)mainView.findViewById(R.id.nocontent);
		imageView = (ImageView)mainView.findViewById(R.id.imageView);
		listlv = (PullToRefreshListView)mainView.findViewById(R.id.listlv);
		noticeAdapter = new NoticeAdapter(getActivity(), list);

		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(noticeAdapter);
	}

	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("userId", readLoginUser().getId());
		params.put("token", readLoginUser().getToken());
		params.put("startIndex", startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);

		ManGoHttpClient.post(Constants.ServerURL.noticelist, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (getActivity() == null) return;
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
					if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
					listlv.onRefreshComplete();
				} else {
					// The first page replaces the rows and later pages are added after them; the
					// last row of a full page is dropped, as it comes again at the next offset.
					List<Message> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Message.class);
					if (startIndex == 0) {
						list.clear();
					}
					if (oLists.size() < Constants.COMMON_PAGESIZE) {
						list.addAll(oLists);
						isRequestData = false;
					} else {
						oLists.remove(oLists.size() - 1);
						list.addAll(oLists);
						isRequestData = true;
					}
					// An empty result shows the empty-state text and image; fillData and onResume
					// hide them again before the next load.
					if(list.size() == 0){
						// 显示提示语
						nocontent.setVisibility(View.VISIBLE);
						imageView.setVisibility(View.VISIBLE);
					}
					changeData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取通知失败", Toast.LENGTH_SHORT).show();
				if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
				listlv.onRefreshComplete();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取通知失败，请检查网络", Toast.LENGTH_SHORT).show();
				if (startIndex > 0) startIndex -= Constants.COMMON_PAGESIZE - 1;
				listlv.onRefreshComplete();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@SuppressLint("ShowToast")
	public void getNoReadCount() {
		RequestParams params = new RequestParams();
		params.put("userId", readLoginUser().getId());
		ManGoHttpClient.post(Constants.ServerURL.noReadCount, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (getActivity() == null) return;
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Integer count = result.getInteger("count");
					User user = readLoginUser();
					// The server value overwrites the locally decremented count, so a tap made
					// while this request is in flight may be lost.
					user.setNoReadMsgCount(count);
					MyApp.getInstance().saveUserInfo(user);
					// 消息改变个数
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.refreshNoReadView();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取未读消息数量失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取未读消息数量失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@SuppressLint("ShowToast")
	public void doChangeState(int id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		ManGoHttpClient.post(Constants.ServerURL.changeNoRead, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if (getActivity() == null) return;
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					// 刷新列表
					changeData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取通知失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "获取通知失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * Single place to push list to the adapter and end the refresh state; every successful load
	 * and every tap goes through here.
	 */
	private void changeData() {
		noticeAdapter.setData(list);
		noticeAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 设置提示语隐藏
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);

		// 消息改变个数
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.refreshNoReadView();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
}
