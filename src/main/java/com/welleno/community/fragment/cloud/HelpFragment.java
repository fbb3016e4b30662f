/*
 * Shows a paged list of Help posts fetched from the server, with two sort tabs, buttons that open
 * ChooseHelpActivity and PlayOutActivity, and a praise toggle on each row. Every load goes through
 * getServerData, which builds its request from the static type, categoryIdsMap and state plus the
 * instance startIndex. On reply it either replaces the list (startIndex 0) or appends to it, then
 * changeData redraws. Resume, the sort tabs and a pull-down all restart at row 0, while a pull-up
 * advances startIndex by one page. Praise clicks arrive as MSG_PRAISE messages on handler and go
 * to goPraise, which flips the row in place once the server agrees.
 */
package com.welleno.community.fragment.cloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.ChooseHelpActivity;
import com.welleno.community.activity.HelpDetailActivity;
import com.welleno.community.activity.PlayOutActivity;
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
import org.json.JSONObject;

public class HelpFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{

	private ImageView imageView;
	public static final int MSG_PRAISE = 1;
	private ImageView goPublishImg;
	private TextView timeTv;
	private ImageView timeImg;
	private TextView tousuTv;
	private ImageView tousuImg;
	private TextView nocontent;
	private LinearLayout timeOrder;
	private LinearLayout tousuOrder;
	private LinearLayout goChoose;
	/**
	 * Static, like categoryIdsMap and state, so the value is shared by every instance and outlives
	 * the view. getServerData reads all three on each request, and a pull-down resets them to
	 * COMMON, an empty map and 2.
	 */
	public static int type = Constants.HELP_TYPE.COMMON;
	private PullToRefreshListView listlv;
	/**
	 * Holds the rows shown. The adapter is built on this same list, and a reply for startIndex 0
	 * clears it before adding.
	 */
	public List<Help> list=new ArrayList<Help>();
	/**
	 * True while the last full page suggests more rows exist. It is set only by getServerData's
	 * success handler and checked by the pull-up callback.
	 */
	private boolean isRequestData=true;
	/**
	 * Offset of the first row requested; 0 means a fresh load whose reply replaces list.
	 */
	private int startIndex=0;
	private HelpAdapter helpAdapter;
	public static int all = 0;
	/**
	 * Its values are sent as categoryIds, but only with the COMMON type; the keys are never sent.
	 */
	public static Map<Integer, Integer> categoryIdsMap = new HashMap<Integer, Integer>();
	public static Integer state=2;//默认查全部
	private boolean isSel;
	private int orderType;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_cloud_help, null);
		ShareSDK.initSDK(getActivity());// 添加第三方分享
		init(mainView);
		bind();
		return mainView;
	}
	
	private void init(View mainView){
		imageView=(ImageView) mainView.findViewById(R.id.imageView);
		goPublishImg=(ImageView) mainView.findViewById(R.id.goPublishImg);
		timeTv=(TextView) mainView.findViewById(R.id.timeTv);
		timeImg=(ImageView) mainView.findViewById(R.id.timeImg);
		tousuTv=(TextView) mainView.findViewById(R.id.tousuTv);
		tousuImg=(ImageView) mainView.findViewById(R.id.tousuImg);
		nocontent=(TextView) mainView.findViewById(R.id.nocontent);
		timeOrder=(LinearLayout) mainView.findViewById(R.id.timeOrder);
		tousuOrder=(LinearLayout) mainView.findViewById(R.id.tousuOrder);
		goChoose=(LinearLayout) mainView.findViewById(R.id.goChoose);
		listlv=(PullToRefreshListView) mainView.findViewById(R.id.listlv);
		// handler is a field initializer, so it already exists when the adapter receives it here.
		helpAdapter=new HelpAdapter(getActivity(), list,getVmWidth(),
				handler,MyApp.getInstance().readLoginUser());
		// BOTH enables pull-down and pull-up, which reach the two callbacks registered in bind.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(helpAdapter);
	}
	
	private void fillData(){
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		getServerData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		nocontent.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		// Recolours the sort tabs from the static type, since type outlives this view and may
		// differ from what the tabs last showed.
		if (type == Constants.HELP_TYPE.COMMON) {
			timeTv.setTextColor(getResources().getColor(R.color.blue));
			timeImg.setImageResource(R.drawable.sj_icon_06);
			tousuTv.setTextColor(getResources().getColor(R.color.gray_txt));
			tousuImg.setImageResource(R.drawable.hoticon_03);
		} else {
			tousuTv.setTextColor(getResources().getColor(R.color.blue));
			tousuImg.setImageResource(R.drawable.hot_icon_03);
			timeTv.setTextColor(getResources().getColor(R.color.gray_txt));
			timeImg.setImageResource(R.drawable.sjicon_03);
		}
		// Every resume, a confirmed filter's too, reloads from the first row.
		startIndex=0;
		getServerData();
	}
	
	private void bind(){
		
		goPublishImg.setOnClickListener(this);
		goChoose.setOnClickListener(this);
		timeOrder.setOnClickListener(this);
		tousuOrder.setOnClickListener(this);
		//下拉刷新上拉加载
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down drops every filter and sort choice, going back to COMMON with no
				// categories and state 2, then reloads from row 0.
				startIndex = 0;
				categoryIdsMap.clear();
				type = Constants.HELP_TYPE.COMMON;
				state=2;
				helpAdapter.notifyDataSetChanged();
				listlv.setRefreshing(true);
				getServerData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// With a page size of 10, each full page keeps 9 rows, because the tenth only
					// proves more exist. So startIndex steps by 9 (0, 9, 18), and each request
					// starts at the row the previous page dropped.
					startIndex = startIndex+(Constants.COMMON_PAGESIZE-1);
					helpAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					getServerData();
					
				} else {
					// With nothing more to load, the indicator opened by the pull is closed after
					// one second, together with the toast.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "没有数据了~", Toast.LENGTH_SHORT)
									.show();
							listlv.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});
		//item点击
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				Intent intent = new Intent(getActivity(),HelpDetailActivity.class);
				// The click position is taken as one past the list index, so position i opens
				// list.get(i - 1).
				intent.putExtra("id", list.get(i - 1).getId());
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

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.timeOrder) {//时间排序
			orderByTime();
		}else if (v.getId()==R.id.tousuOrder) {//投诉排序
			orderByTousu();
		}else if(v.getId()==R.id.goChoose){
			Intent intent = new Intent(getActivity(), ChooseHelpActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.goPublishImg){
			Intent intent = new Intent(getActivity(),PlayOutActivity.class);
			startActivity(intent);
		}
	}
	
	
	private void orderByTime(){
		timeTv.setTextColor(getResources().getColor(R.color.blue));
		timeImg.setImageResource(R.drawable.sj_icon_06);
		tousuTv.setTextColor(getResources().getColor(R.color.gray_txt));
		tousuImg.setImageResource(R.drawable.hoticon_03);
		// Changing the sort restarts at row 0, so the reply replaces the list rather than
		// appending to it.
		startIndex =0;
		type=Constants.HELP_TYPE.COMMON;
		getServerData();
	}
	
	private void orderByTousu(){
		tousuTv.setTextColor(getResources().getColor(R.color.blue));
		tousuImg.setImageResource(R.drawable.hot_icon_03);
		timeTv.setTextColor(getResources().getColor(R.color.gray_txt));
		timeImg.setImageResource(R.drawable.sjicon_03);
		startIndex =0;
		type =Constants.HELP_TYPE.COMPLAIN;
		getServerData();
	}
	
	
	/** 取后台数据 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		
		RequestParams params = new RequestParams();
		if (type == Constants.HELP_TYPE.COMMON) {//按照时间请求服务器
			params.put("startIndex", startIndex);
			params.put("pageSize", Constants.COMMON_PAGESIZE);
			params.put("type", type);
			params.put("orderType", Constants.HELP_ORDER.TIME);
			// Each pass stores the whole string built so far, so the last put wins. Values 3 and 7
			// give "3,7," with a trailing comma, in HashMap iteration order. An empty map sends no
			// categoryIds at all.
			String categoryIds = "";
			for (Map.Entry<Integer, Integer> entry : categoryIdsMap.entrySet()) {
				categoryIds += String.valueOf(entry.getValue()) + ",";
				params.put("categoryIds", categoryIds);
			}
			if(MyApp.getInstance().readLoginUser()!=null){
				params.put("userId", MyApp.getInstance().readLoginUser().getId());
				params.put("token", MyApp.getInstance().readLoginUser().getToken());
			}
			
		}
		
		// The COMPLAIN request carries the same paging and login fields but no categoryIds.
		if (type == Constants.HELP_TYPE.COMPLAIN) {//按照投诉请求服务器
			params.put("startIndex", startIndex);
			params.put("pageSize", Constants.COMMON_PAGESIZE);
			params.put("type", type);
			params.put("orderType", Constants.HELP_ORDER.TIME);
			if(MyApp.getInstance().readLoginUser()!=null){
				params.put("userId", MyApp.getInstance().readLoginUser().getId());
				params.put("token", MyApp.getInstance().readLoginUser().getToken());
			}
		}
		// Any other state value leaves the parameter out, so the request carries no state filter.
		if(state==Constants.HELP_STATE.YESSOLVE||state==Constants.HELP_STATE.NOSOLVE){
			params.put("state",state);
		}
		
		ManGoHttpClient.post(Constants.ServerURL.helplist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						// A refused answer undoes the pull-up's step, so the next pull-up asks for
						// the same page again; at row 0 there is nothing to undo.
						if (!result.getBoolean("success")) {
							listlv.onRefreshComplete();
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
							Toast.makeText(getActivity(), result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							List<Help> oLists=com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Help.class);

							// Cleared here, after the reply, so the old rows stay visible while
							// the request runs.
							if (startIndex == 0) {
								list.clear();
							}
							// An empty reply stops paging. On the first page it shows the
							// empty-state views that fillData and onResume hide; on later pages it
							// shows only a toast.
							if (oLists == null || oLists.size() == 0) {
								if (startIndex == 0) {
									nocontent.setVisibility(View.VISIBLE);
									imageView.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(getActivity(), "没有数据了~",
											Toast.LENGTH_SHORT).show();
								}
								isRequestData = false;
							} else if (oLists.size() < Constants.COMMON_PAGESIZE) {
								list.addAll(oLists);
								isRequestData = false;
							} else {
								// A full page drops its last row, which the next request starts
								// with; see the example at the pull-up callback.
								oLists.remove(oLists.size() - 1);
								list.addAll(oLists);
								isRequestData = true;
							}
							//刷新数据
							changeData();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						listlv.onRefreshComplete();
						// Same rollback as a refused answer, so a failed pull-up can be retried at
						// the same offset.
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(getActivity(), "获取帮帮忙失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						listlv.onRefreshComplete();
						if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(getActivity(), "获取帮帮忙失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	
	/**
	 * Every refresh path calls this method after a successful load, so the pull indicator closes
	 * here. The failure handlers and a refused answer close it themselves.
	 */
	private void changeData(){
		helpAdapter.setData(list);
		helpAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
	}
	
	/**
	 * 点赞
	 */
	@SuppressLint("ShowToast")
	public void goPraise(final Help help,final int position) {
		RequestParams params = new RequestParams();
		params.put("type", Constants.PRAISE_TYPE.HELP);
		params.put("referId", help.getId());
		// Without a logged-in user the request goes without userId and token, as the list's does.
		if(MyApp.getInstance().readLoginUser()!=null){
			params.put("userId", MyApp.getInstance().readLoginUser().getId());
			params.put("token", MyApp.getInstance().readLoginUser().getToken());
		}
		// The current hasPraise picks the endpoint: true cancels the praise, false adds one.
		ManGoHttpClient.post(help.getHasPraise() ? Constants.ServerURL.cancelPraise
				: Constants.ServerURL.newPraise, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (!result.getBoolean("success")) {
							Toast.makeText(getActivity(), result.getString("info"),
									Toast.LENGTH_SHORT).show();
						} else {
							// The next statement reads help.getHasPraise() after this toggle. When
							// help is the list element at position, it sees the new value, so a
							// new praise adds one to the count and a cancel takes one off.
							// position must still index the same row when the reply arrives.
							list.get(position).setHasPraise(help.getHasPraise() ? false: true);
							list.get(position).setPraiseCount(help.getHasPraise()?list.get(position).getPraiseCount()+1:list.get(position).getPraiseCount()-1);
							changeData();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(getActivity(), "操作失败",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(getActivity(), "操作失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}
	
	/**
	 * Runs on the looper of the thread that builds the fragment. An MSG_PRAISE message carries the
	 * Help in obj and its list index in arg1, as goPraise expects.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_PRAISE://点赞
				Help helpMsg = (Help) msg.obj;
				goPraise(helpMsg, msg.arg1);
				break;
			default:
				break;
			}
		}
	};

}
