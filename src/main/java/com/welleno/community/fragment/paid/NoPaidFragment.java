/*
 * Shows the signed-in user's unpaid bills in a pull-to-refresh list and lets the user pay all of
 * them in one combined order. getServerData posts the user id, token, startIndex and page size,
 * and its callback fills the shared list, the total shown in moneytv and the isRequestData flag.
 * Pulling down and onResume reset startIndex to 0 to reload the first page, and pulling up
 * advances it to fetch the next page. Any failure steps startIndex back so the same page is
 * requested again. The pay-all button sends every loaded bill id to the server and opens
 * ChoosePayActivity with the order it returns.
 */
package com.welleno.community.fragment.paid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.ChoosePayActivity;
import com.welleno.community.adapter.BillAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Bill;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 未支付
 */
public class NoPaidFragment extends BaseFragment implements View.OnClickListener {

	private TextView nocontent,moneytv;
	private Button goPayAll;
	/**
	 * The same list object is given to BillAdapter in init and again in changeData, so clearing or
	 * adding here changes what the list view shows after notifyDataSetChanged.
	 */
	private List<Bill> list = new ArrayList<Bill>();
	private PullToRefreshListView listlv;
	private BillAdapter billAdapter;
	// 是否继续请求账单数据
	private boolean isRequestData = true;
	// 账单列表开始的index
	private int startIndex = 0;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment object can outlive its view, so paging state and bills from an earlier view
		// are dropped before the first page is loaded again.
		this.startIndex = 0;
		this.list.clear();
		baseLoginUser = MyApp.getInstance().readLoginUser();
		// The request is asynchronous and its callback runs after this method returns, so the
		// views that init assigns are set by the time the response uses them.
		fillData();
		View mainView = inflater.inflate(R.layout.fragment_nopaid, null);
		init(mainView);
		bind();
		return mainView;
	}

	private void fillData() {
		getServerData();
	}

	private void bind() {
		this.goPayAll.setOnClickListener(this);
		this.listlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling down always restarts from the first page, and the response then
						// replaces the whole list.
						NoPaidFragment.this.startIndex = 0;
						NoPaidFragment.this.listlv.setRefreshing(true);
						getServerData();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (NoPaidFragment.this.isRequestData) {
							// Each request asks for COMMON_PAGESIZE rows but shows one fewer, so
							// the offset moves by the number of rows actually shown; with a page
							// size of 10 the offsets go 0, 9, 18 and the tenth row of each page is
							// fetched again as the first row of the next.
							NoPaidFragment.this.startIndex += (Constants.COMMON_PAGESIZE - 1);
							NoPaidFragment.this.listlv.setRefreshing(true);
							getServerData();
						} else {
							// No request is sent when the last page has been reached, and the
							// spinner that the pull started is closed after one second.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									NoPaidFragment.this.listlv.onRefreshComplete();
								}
							}, 1000);
						}
					}
				});
	}

	private void init(View mainView) {
		nocontent = (TextView)mainView.findViewById(R.id.nocontent);
		goPayAll = (Button)mainView.findViewById(R.id.goPayAll);
		this.listlv = (PullToRefreshListView) mainView
				.findViewById(R.id.listlv);
		moneytv = (TextView)mainView.findViewById(R.id.moneytv);
		billAdapter = new BillAdapter(getActivity(), list);
		// BOTH turns on pulling from the top and from the bottom, which drive onPullDownToRefresh
		// and onPullUpToRefresh.
		this.listlv.setMode(PullToRefreshBase.Mode.BOTH);
		this.listlv.setAdapter(billAdapter);
	}

	/**
	 * 获取服务器端的未支付账单列表
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		// Without a stored user no request is made and the list keeps whatever it already shows.
		if (baseLoginUser == null) {
			Toast.makeText(getActivity(), "请先登录~", Toast.LENGTH_SHORT).show();
		} else {
			params.put("userId", baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
			params.put("startIndex", this.startIndex);
			params.put("pageSize", Constants.COMMON_PAGESIZE);
			ManGoHttpClient.post(Constants.ServerURL.billNoPay, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// A response can arrive after the fragment has left its activity;
							// without a context the toasts and view updates are skipped.
							if (getActivity() == null) return;
							super.onSuccess(statusCode, headers, response);
							com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
									.toString());
							boolean isSuccess = result.getBoolean("success");
							if (!isSuccess) {
								Toast.makeText(getActivity(),
										result.getString("info"),
										Toast.LENGTH_SHORT).show();
								// Undoes the offset step made by the pull-up, so the next pull
								// asks for the same page again; at 0 there is nothing to undo.
								if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
								listlv.onRefreshComplete();
							} else {
								nocontent.setVisibility(View.GONE);
								List<Bill> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Bill.class);
								if (oLists != null) {
									for(Bill b : oLists){
										// Each parsed bill gets state 0 before the adapter sees
										// it; PaidFragment sets 2 on the same field.
										b.setState(0);
									}
								}
								// Only the first page replaces the list and updates the total;
								// later pages are appended and leave sumNum as it is.
								if (startIndex==0) {
									list.clear();
									moneytv.setText(result.getString("sumNum"));
								}
								if (oLists != null && oLists.size() != 0) {
									// A short page means the server has no more rows; a full page
									// holds one extra row that only shows a next page exists.
									if (oLists.size() < Constants.COMMON_PAGESIZE) {
										list.addAll(oLists);
										isRequestData = false;
									} else {
										// 多取的最后一条只用于判断是否还有下一页
										oLists.remove(oLists.size() - 1);
										list.addAll(oLists);
										isRequestData = true;
									}
								} else {
									// An empty first page shows the empty-state view, while an
									// empty later page shows a toast; either way pull-up stops
									// requesting.
									if (startIndex==0) {
										nocontent.setVisibility(View.VISIBLE);
									}else{
										Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
									}
									isRequestData = false;
								}
								changeData();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							if (getActivity() == null) return;
							Log.e("nopaid", "nopaid");
							Toast.makeText(getActivity(), "获取账单失败", Toast.LENGTH_SHORT)
									.show();
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
							listlv.onRefreshComplete();
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							if (getActivity() == null) return;
							Toast.makeText(getActivity(), "获取账单失败，请检查网络",
									Toast.LENGTH_SHORT).show();
							if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
							listlv.onRefreshComplete();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}
	}

	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.goPayAll){
			// An empty list means nothing is loaded yet or there are no unpaid bills, so no order
			// is created.
			if(list.size()==0){
				Toast.makeText(getActivity(), "您还没有待支付的账单~", Toast.LENGTH_SHORT).show();
			}else{
				RequestParams params = new RequestParams();
				if (baseLoginUser == null) {
					Toast.makeText(getActivity(), "请先登录~", Toast.LENGTH_SHORT).show();
				} else {
					// Ids and type strings are joined with a comma after each item, such as "3,7,"
					// for ids 3 and 7.
					String billIds = "",billStrList = "";
					 for(Bill b: list){
						 billIds += b.getId()+",";
						 billStrList += b.getTypeStr()+",";
					 }
					 // The anonymous handler can only capture a final local, so the joined type
					 // string is copied here; it keeps its trailing comma.
					 final String billStr = billStrList;
					params.put("userId", baseLoginUser.getId());
					params.put("token", baseLoginUser.getToken());
					// Removes the last trailing comma, giving "3,7"; the list is known to be
					// non-empty here, so the string has at least one character.
					params.put("billIds", billIds.substring(0, billIds.length() - 1));
					ManGoHttpClient.post(Constants.ServerURL.billAllPay, params,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,
										JSONObject response) {
									if (getActivity() == null) return;
									super.onSuccess(statusCode, headers, response);
									com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
											.toString());
									boolean isSuccess = result.getBoolean("success");
									if (!isSuccess) {
										Toast.makeText(getActivity(),
												result.getString("info"),
												Toast.LENGTH_SHORT).show();
									} else {
										// The server's total price and outTradeNo are handed to
										// the payment screen as "money" and "billId", with the
										// joined type names as "billStr".
										Intent intent = new Intent(getActivity(), ChoosePayActivity.class);
										intent.putExtra("money", result.getString("totalPrice"));
										intent.putExtra("billId", result.getString("outTradeNo"));
										intent.putExtra("billStr", billStr);
										startActivity(intent);
									}
								}
	
								@Override
								public void onFailure(int statusCode, Header[] headers,
										String responseString, Throwable throwable) {
									if (getActivity() == null) return;
									Toast.makeText(getActivity(), "合并支付失败", Toast.LENGTH_SHORT)
											.show();
									super.onFailure(statusCode, headers, responseString, throwable);
								}
	
								@Override
								public void onFailure(int statusCode, Header[] headers,
										Throwable throwable, JSONObject errorResponse) {
									if (getActivity() == null) return;
									Toast.makeText(getActivity(), "合并支付失败，请检查网络",
											Toast.LENGTH_SHORT).show();
									super.onFailure(statusCode, headers, throwable,
											errorResponse);
								}
							});
				}
			}
		}
	}

	/**
	 * Besides refreshing the adapter this closes the refresh spinner, and it is called only after
	 * a successful response.
	 */
	private void changeData() {
		this.billAdapter.setData(list);
		this.billAdapter.notifyDataSetChanged();
		this.listlv.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this screen reloads the first page, so bills paid elsewhere drop out of
		// the list.
		this.startIndex = 0;
		getServerData();
	}
}
