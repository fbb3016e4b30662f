/*
 * Shows the user's system messages as a paged, pull-to-refresh list, opening a message's detail on
 * tap and counting it as read. getServerData posts startIndex, pageSize and the login user's id
 * and token. A success with startIndex 0 replaces the list, and any other success appends to it.
 * changeData then refreshes the adapter and ends the spinner. Paging follows the same overlap rule
 * as the other list: a full page drops its last row, and pull-up advances startIndex by pageSize-1
 * while isRequestData is true.
 */
package com.welleno.community.fragment.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.welleno.community.activity.MainActivity;
import com.welleno.community.activity.NewsDetailActivity;
import com.welleno.community.adapter.NewsAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.News;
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
 * 系统消息界面
 *
 */
public class NewsFragment extends BaseFragment implements OnClickListener,OnScrollListener {
	private NewsAdapter newsAdapter;
	private List<News> list = new ArrayList<News>();// 数据源
	private PullToRefreshListView listlv;
	/**
	 * isRequestData is true only after a full page; startIndex is the row offset of the next
	 * request, and 0 means replace the list.
	 */
	private boolean isRequestData = true;
	private int startIndex = 0;
	private TextView nocontent;
	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_msg_notice, null);
		init(mainView);
		bind();
		// This load runs once per view creation; onResume starts a second one.
		fillData();
		return mainView;
	}

	private void fillData() {
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		getServerData();
	}
	private void bind() {
		listlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
				// Position i maps to list.get(i-1) because list positions run one ahead of list
				// indexes.
				intent.putExtra("id", list.get(i-1).getId());
				intent.putExtra("userId", baseLoginUser.getId());
				startActivity(intent);
				News news = list.get(i - 1);
				// Only an unread message (isRead 0) lowers the unread count, so tapping the same
				// message again does not subtract twice. The new count is saved through MyApp
				// before the badge is redrawn.
				if(news.getIsRead()==0){
					news.setIsRead(1);
					int count = baseLoginUser.getNoReadMsgCount();
					baseLoginUser.setNoReadMsgCount(count-1);
					MyApp.getInstance().saveUserInfo(baseLoginUser);
					// The cast requires the host activity to be MainActivity, whose
					// refreshNoReadView redraws the unread badge.
					MainActivity mainActivity = (MainActivity)getActivity();
					mainActivity.refreshNoReadView();
				}
			}
		});
		listlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Starting from 0 makes the next success clear the list before adding the first
				// page.
				startIndex = 0;
				listlv.setRefreshing(true);
				getServerData();
			}
			@Override
			public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				if(isRequestData){
					// With a page size of 10, rows 0–8 are kept from the first page, so pull-up
					// asks for rows from startIndex 9.
					startIndex += (Constants.COMMON_PAGESIZE-1);
					listlv.setRefreshing(true);
					getServerData();
				}else{
					// When no further page exists, no request is made and the spinner ends after
					// one second, without a toast.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							listlv.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
	}

	private void init(View mainView) {
		imageView = (ImageView) mainView.findViewById(R.id.imageView);
		nocontent = (TextView) mainView.findViewById(R.id.nocontent);
		listlv = (PullToRefreshListView) mainView.findViewById(R.id.listlv);
		newsAdapter = new NewsAdapter(getActivity(), list);// 创建适配器
		listlv.setMode(Mode.BOTH);
		listlv.setAdapter(newsAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		// Runs on every resume from the first row, in addition to the load done in onCreateView.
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

	}
	
	/**
	 * 获取系统消息
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("startIndex",startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		// Both the id and the token come from the stored login user, so this request needs a
		// logged-in user.
		params.put("userId",MyApp.getInstance().readLoginUser().getId());
		params.put("token", MyApp.getInstance().readLoginUser().getToken());
		ManGoHttpClient.post(Constants.ServerURL.newslist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						if (getActivity() == null) return;
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
						if(!result.getBoolean("success")){
							Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
							// A rejected pull-up takes back its offset so the same page can be
							// asked for again.
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE-1);
							listlv.onRefreshComplete();
						}else{
							List<News> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"),News.class);
							if(startIndex == 0){
								list.clear();
							}
							// An empty first page shows the no-content views; an empty later page
							// leaves the list as is and shows a toast. Both stop paging.
							if((oLists==null)||(oLists.size()==0)){
								if(startIndex == 0){
									nocontent.setVisibility(View.VISIBLE);
									imageView.setVisibility(View.VISIBLE);
								}else{
									Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
								}
								isRequestData = false;
							}else{
								if(oLists.size() < Constants.COMMON_PAGESIZE){
									list.addAll(oLists);
									isRequestData = false;
								}else{
									// The dropped last row of a full page is the first row of the
									// next request, so it is not shown twice.
									oLists.remove(oLists.size()-1);
									list.addAll(oLists);
									isRequestData = true;
								}
							}
							changeData();
						}
					}

					// A failed load ends the refresh and takes back the offset a pull-up added.
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "获取资讯失败", Toast.LENGTH_SHORT).show();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE-1);
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, responseString, throwable);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "获取资讯失败，请检查网络", Toast.LENGTH_SHORT).show();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE-1);
						listlv.onRefreshComplete();
						super.onFailure(statusCode, headers, throwable,errorResponse);
					}
				}
		);
	}

	/**
	 * The adapter gets the same list object back, redraws, and any refresh in progress is ended.
	 */
	private void changeData() {
		newsAdapter.setData(list);
		newsAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}
}
