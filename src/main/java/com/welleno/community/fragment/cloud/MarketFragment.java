/*
 * Shows a pull-to-refresh list of market trades fetched page by page from the server, with
 * sorting, filtering, keyword search and links to detail, filter and publish screens. Every fetch
 * goes through getServerData or getProductSearchResult, whose success handlers merge the returned
 * page into list and call changeData to redraw the adapter. The filter values are public static
 * fields shared beyond this instance and are reset to defaults by initChooseParams. startIndex,
 * keyword and isRequestData decide whether a fetch replaces the list or appends to it, and which
 * request the next pull-up sends.
 */
package com.welleno.community.fragment.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.ChooseSecondHandActivity;
import com.welleno.community.activity.MarketDetailActivity;
import com.welleno.community.activity.PlayOutActivity;
import com.welleno.community.adapter.MarketAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Trade;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class MarketFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	private EditText searchKey;
	private ImageView goPublishImg;
	private LinearLayout timeOrder;
	private LinearLayout priceOrder;
	private PullToRefreshListView listlv;
	/**
	 * Rows on screen; the adapter is built over this same list, and every success handler clears
	 * it when startIndex is 0 or appends to it otherwise.
	 */
	private List<Trade> list = new ArrayList<Trade>();
	private MarketAdapter marketAdapter;
	private TextView nocontent;
	private TextView nogoods;
	private LinearLayout goChoose;
	private ImageView arrowImg;
	private ImageView arrowImgtwo;
	private ImageView imageView;
	// 查询参数

	public static int orderType; // 排序，价格，时间、浏览量
	public static int startPrice; // 最低开始价格
	public static int endPrice; // 最高结束价格
	private String keyword; // 关键词
	/**
	 * Filter values are sent only as the map's values, joined by getServerData; the keys play no
	 * part in the request.
	 */
	public static Map<Integer, Integer> categoryIdsMap = new HashMap<Integer, Integer>();
	public static Map<Integer, Integer> levelsMap = new HashMap<Integer, Integer>();
	public static int state;

	private TextView timeTv;
	private TextView pricetv;
	private ImageView timeImg;
	private ImageView priceImg;
	private boolean isSel;
	/**
	 * Row offset sent to the server; 0 means the result replaces the list instead of being
	 * appended.
	 */
	private int startIndex = 0; // 检索开始位置
	/**
	 * Cleared when the server returns fewer than a full page, so pull-up then only shows a notice
	 * instead of requesting more.
	 */
	private boolean isRequestData = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_cloud_market, null);
		init(mainView);
		bind();
		fillData();
		return mainView;
	}

	private void fillData() {
		nogoods.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		getServerData();
	}

	private void bind() {
		goPublishImg.setOnClickListener(this);
		timeOrder.setOnClickListener(this);
		priceOrder.setOnClickListener(this);
		goChoose.setOnClickListener(this);
		searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) searchKey.getContext().getSystemService(getActivity().INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// A new search starts from the first row.
					startIndex = 0;
					keyword = searchKey.getText().toString();
					getProductSearchResult();
					flag = true;
				}
				return flag;
			}
		});
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from the first row with default filters, so any filter or
				// search state is dropped before the request.
				startIndex = 0;
				marketAdapter.notifyDataSetChanged();
				initChooseParams();
				listlv.setRefreshing(true);
				getServerData();

				nogoods.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// A full page is requested with one lookahead row that the success handler
					// drops, so the next page starts at that dropped row; with a page size of 10,
					// rows 0 to 8 are shown and the next request starts at 9.
					startIndex += Constants.COMMON_PAGESIZE - 1;
					marketAdapter.notifyDataSetChanged();
					listlv.setRefreshing(true);
					// After a search the next page is of the search's results.
					if (keyword != null) {
						getProductSearchResult();
					} else {
						getServerData();
					}

				} else {
					// The refresh indicator is closed after a one-second delay along with the
					// notice, since no request will close it.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getActivity(), "没有数据了~", Toast.LENGTH_SHORT).show();
							listlv.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});	
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				Intent intent = new Intent(getActivity(),
						MarketDetailActivity.class);
				// The click position is one higher than the row's index in list, so it is shifted
				// down before the id is read.
				intent.putExtra("id",
						list.get(i - 1).getId());
				startActivity(intent);

			}
		});
	}

	private void init(View mainView) {
		initChooseParams();
		imageView = (ImageView) mainView.findViewById(R.id.imageView);
		arrowImgtwo = (ImageView) mainView.findViewById(R.id.arrowImgtwo);
		arrowImg = (ImageView) mainView.findViewById(R.id.arrowImg);
		searchKey = (EditText) mainView.findViewById(R.id.searchKeyET);
		goPublishImg = (ImageView) mainView.findViewById(R.id.goPublishImg);
		timeTv = (TextView) mainView.findViewById(R.id.timeTv);
		pricetv = (TextView) mainView.findViewById(R.id.pricetv);
		timeImg = (ImageView) mainView.findViewById(R.id.timeImg);
		priceImg = (ImageView) mainView.findViewById(R.id.priceImg);
		timeOrder = (LinearLayout) mainView.findViewById(R.id.timeOrder);
		priceOrder = (LinearLayout) mainView.findViewById(R.id.priceOrder);

		nocontent = (TextView) mainView.findViewById(R.id.nocontent);
		nogoods = (TextView) mainView.findViewById(R.id.nogoods);
		goChoose = (LinearLayout) mainView.findViewById(R.id.goChoose);

		listlv = (PullToRefreshListView) mainView.findViewById(R.id.listlv);
		// The adapter is given the same list object that the success handlers fill, plus the
		// logged-in user.
		marketAdapter = new MarketAdapter(getActivity(), list, MyApp.getInstance().readLoginUser());
		// BOTH enables pull-down for a reload and pull-up for the next page.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(marketAdapter);
		initChooseParams();
	}

	/**
	 * 
	 * 初始化筛选参数
	 */
	private void initChooseParams() {
		// Restores the defaults: no category or level filters, a price range of 0 to 10000,
		// on-sale state and orderType 2.
		categoryIdsMap.clear();
		levelsMap.clear();
		startPrice = 0;
		endPrice = 10000;
		state = Constants.TRADE_STATE.ONSELL;
		orderType = 2;
	}

	@Override
	public void onResume() {
		super.onResume();
		nogoods.setVisibility(View.GONE);
		imageView.setVisibility(View.GONE);
		// When orderType is 4, both sort controls are drawn unselected with neutral arrows.
		if (4 == orderType) {
			timeTv.setTextColor(getResources().getColor(R.color.gray_txt));
			timeImg.setImageResource(R.drawable.sjicon_03);
			pricetv.setTextColor(getResources().getColor(R.color.gray_txt));
			priceImg.setImageResource(R.drawable.hoticon_03);
			arrowImg.setImageResource(R.drawable.search_icon1_01);
			arrowImgtwo.setImageResource(R.drawable.search_icon1_01);
		}
		// The list is requested again from the first row on every resume, including the return
		// from the filter screen.
		startIndex = 0;
		getServerData();
	}

	@Override
	public void onDestroy() {
		// The static filter fields outlive this fragment, so they are reset here and the next
		// instance starts from the defaults.
		super.onDestroy();
		initChooseParams();	
	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		// The filter and publish controls open other screens; the two sort controls re-sort in
		// place.
		if (v.getId() == R.id.goChoose) {
			Intent intent = new Intent(getActivity(), ChooseSecondHandActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.timeOrder) {
			orderByTime();
		} else if (v.getId() == R.id.priceOrder) {
			orderByPrice();
		} else if (v.getId() == R.id.goPublishImg) {
			Intent intent = new Intent(getActivity(), PlayOutActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 根据时间排序
	 */
	private void orderByTime() {
		// isSel is toggled by both orderByTime and orderByPrice, so which branch runs here depends
		// on the last toggle of either control.
		isSel = !isSel;
		timeTv.setTextColor(getResources().getColor(R.color.blue));
		timeImg.setImageResource(R.drawable.sj_icon_06);
		pricetv.setTextColor(getResources().getColor(R.color.gray_txt));
		priceImg.setImageResource(R.drawable.hoticon_03);

		arrowImg.setImageResource(R.drawable.search_icon1_03);
		arrowImgtwo.setImageResource(R.drawable.search_icon1_01);

		// Each tap flips between orderType 2 and Constants.MARKET_ORDER.TIME, swaps the arrow icon
		// and reloads from the first row.
		if (isSel) {
			arrowImg.setImageResource(R.drawable.search_icon1_02);
			orderType = 2;
			startIndex = 0;
			getServerData();
		} else {
			arrowImg.setImageResource(R.drawable.search_icon1_03);
			orderType = Constants.MARKET_ORDER.TIME;
			startIndex = 0;
			getServerData();
		}
	}

	/**
	 * 按照价格排序
	 */
	private void orderByPrice() {
		pricetv.setTextColor(getResources().getColor(R.color.blue));
		priceImg.setImageResource(R.drawable.hot_icon_03);
		timeTv.setTextColor(getResources().getColor(R.color.gray_txt));
		timeImg.setImageResource(R.drawable.sjicon_03);
		arrowImg.setImageResource(R.drawable.search_icon1_01);
		isSel = !isSel;
		// Each tap flips between Constants.MARKET_ORDER.PRICE and orderType 3, swaps the second
		// arrow icon and reloads from the first row.
		if (isSel) {
			arrowImgtwo.setImageResource(R.drawable.search_icon1_03);
			orderType = Constants.MARKET_ORDER.PRICE;
			startIndex = 0;
			getServerData();
		} else {
			arrowImgtwo.setImageResource(R.drawable.search_icon1_02);
			orderType = 3;
			startIndex = 0;
			getServerData();
		}
	}

	/**
	 * 
	 * 从服务端拿到列表数据
	 */
	private void getServerData() {
		RequestParams params = new RequestParams();
		// The list is no longer of a search's results.
		keyword = null;
		// The price range, state and sort order are read from the shared static fields, so values
		// set outside this fragment take effect on the next call.
		params.put("startIndex", startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		params.put("minPrice", startPrice);
		params.put("maxPrice", endPrice);
		params.put("state", state);
		params.put("token", MyApp.getInstance().readLoginUser().getToken());

		// 组装参数
		String levels = "";
		String categoryIds = "";
		// Map values are joined with a trailing comma in HashMap iteration order; values 3 and 5
		// give "3,5,", and an empty map sends an empty string.
		for (Map.Entry<Integer, Integer> entry : levelsMap.entrySet()) {
			levels += String.valueOf(entry.getValue()) + ",";
		}
		for (Map.Entry<Integer, Integer> entry : categoryIdsMap.entrySet()) {
			categoryIds += String.valueOf(entry.getValue()) + ",";
		}
		params.put("levels", levels);
		params.put("categoryIds", categoryIds);
		params.put("orderType", orderType);
		if (MyApp.getInstance().readLoginUser() != null) {
			params.put("userId", MyApp.getInstance().readLoginUser().getId());
		}
		ManGoHttpClient.post(Constants.ServerURL.marketlist, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// When the server reports success as false, its info text is shown and list is
				// left unchanged.
				if (result.getBoolean("success") == false) {
					Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					List<Trade> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"),
							Trade.class);
					// A request from row 0 replaces the list; any later page is appended.
					if (startIndex == 0) {
						list.clear();
					}
					// An empty first page shows the no-goods text and image; an empty later page
					// shows a toast. Either way paging stops.
					if (oLists == null || oLists.size() == 0) { // 没有返回数据
						if (startIndex == 0) {
							nogoods.setVisibility(View.VISIBLE);
							imageView.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
						}
						isRequestData = false;
					} else if (oLists.size() < Constants.COMMON_PAGESIZE) {
						list.addAll(oLists);
						isRequestData = false;
					} else {
						// A full page carries one extra row used only to signal more data; it is
						// dropped here and fetched again as the first row of the next page.
						oLists.remove(oLists.size() - 1);
						list.addAll(oLists);
						isRequestData = true;
					}
					changeData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// The failure handlers close the refresh indicator themselves, since changeData is
				// reached only on success.
				listlv.onRefreshComplete();
				Toast.makeText(getActivity(), "获取商品失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				listlv.onRefreshComplete();
				Toast.makeText(getActivity(), "获取商品失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

	}

	/**
	 * Sends the searched keyword and sort order from startIndex (the first row for a new search), but
	 * none of the price, state, level or category filters.
	 */
	private void getProductSearchResult() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		params.put("keyword", keyword);
		params.put("orderType", orderType);
		params.put("token", MyApp.getInstance().readLoginUser().getToken());
		params.put("userId", MyApp.getInstance().readLoginUser().getId());
		// Uses the same list URL as getServerData; the paging and lookahead handling below match
		// that method.
		ManGoHttpClient.post(Constants.ServerURL.marketlist, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (result.getBoolean("success") == false) {
					Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					// Only the no-goods text is shown for an empty first page here; the image
					// shown by getServerData stays hidden.
					nogoods.setVisibility(View.GONE);
					List<Trade> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"),
							Trade.class);
					if (startIndex == 0) {
						list.clear();
					}
					if (oLists == null || oLists.size() == 0) { // 没有返回数据
						if (startIndex == 0) {
							nogoods.setVisibility(View.VISIBLE);
						} else {
							Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
						}
						isRequestData = false;
					} else if (oLists.size() < Constants.COMMON_PAGESIZE) {
						list.addAll(oLists);
						isRequestData = false;
					} else {
						oLists.remove(oLists.size() - 1);
						list.addAll(oLists);
						isRequestData = true;
					}
					changeData();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listlv.onRefreshComplete();
				Toast.makeText(getActivity(), "获取商品失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				listlv.onRefreshComplete();
				Toast.makeText(getActivity(), "获取商品失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * 返回数据显示
	 */
	private void changeData() {
		// The adapter is handed list again before it is told to redraw, and the pull-to-refresh
		// indicator is closed once the rows are in place.
		marketAdapter.setData(list);
		marketAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();

	}
}
