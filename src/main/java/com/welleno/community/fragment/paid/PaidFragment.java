/*
 * Shows the signed-in user's paid bills in a pull-to-refresh list, loaded one page at a time from
 * the server. getServerData posts the user id, token, startIndex and page size, and its callback
 * fills the shared list and the isRequestData flag. Pulling down and onResume reload from offset
 * 0, while pulling up advances startIndex; a failure steps it back so the same page is retried.
 */
package com.welleno.community.fragment.paid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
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

public class PaidFragment extends BaseFragment {
	private TextView nocontent;
	/**
	 * The adapter holds this same list object, so changes here appear in the view once
	 * notifyDataSetChanged runs.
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
		// Paging state and old bills are reset whenever a new view is built for this fragment
		// instance.
		this.startIndex = 0;
		this.list.clear();
		baseLoginUser = MyApp.getInstance().readLoginUser();
		fillData();
		View mainView = inflater.inflate(R.layout.fragment_paid, null);
		init(mainView);
		bind();
		return mainView;
	}

	private void bind() {
		this.listlv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						PaidFragment.this.startIndex = 0;
						PaidFragment.this.listlv.setRefreshing(true);
						getServerData();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (PaidFragment.this.isRequestData) {
							// The offset moves by one less than the page size because the last row
							// of a full page is dropped, so with a page size of 10 the next
							// request starts at 9.
							PaidFragment.this.startIndex += (Constants.COMMON_PAGESIZE - 1);
							PaidFragment.this.listlv.setRefreshing(true);
							getServerData();
						} else {
							// At the end of the data no request is sent, and the spinner is closed
							// after one second.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									PaidFragment.this.listlv.onRefreshComplete();
								}
							}, 1000);
						}
					}
				});
	}

	private void fillData() {
		getServerData();
	}

	private void init(View mainView) {
		nocontent = (TextView)mainView.findViewById(R.id.nocontent);
		this.listlv = (PullToRefreshListView) mainView
				.findViewById(R.id.listlv);
		billAdapter = new BillAdapter(getActivity(), list);
		this.listlv.setMode(PullToRefreshBase.Mode.BOTH);
		this.listlv.setAdapter(billAdapter);
	}

	/**
	 * 获取服务器端的已支付账单列表
	 */
	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		if (baseLoginUser == null) {
			Toast.makeText(getActivity(), "请先登录~", Toast.LENGTH_SHORT).show();
		} else {
			// The user id is sent as a string here, built by joining it to an empty string.
			params.put("userId", "" + baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
			params.put("startIndex", this.startIndex);
			params.put("pageSize", Constants.COMMON_PAGESIZE);
			ManGoHttpClient.post(Constants.ServerURL.billedList, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							// Responses that arrive after the fragment has left its activity are
							// ignored, since toasts and views need a context.
							if (getActivity() == null) return;
							super.onSuccess(statusCode, headers, response);
							com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
									.toString());
							boolean isSuccess = result.getBoolean("success");
							if (!isSuccess) {
								Toast.makeText(getActivity(),
										result.getString("info"),
										Toast.LENGTH_SHORT).show();
								// Rolls back the pull-up step so the next pull requests the same
								// offset again; the first page has no step to undo.
								if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
								listlv.onRefreshComplete();
							} else {
								nocontent.setVisibility(View.GONE);
								List<Bill> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Bill.class);
								if (oLists != null) {
									for(Bill b : oLists){
										// Parsed bills are tagged with state 2 before they reach
										// the adapter; the unpaid screen uses 0.
										b.setState(2);
									}
								}
								// The first page replaces the list; later pages are added after
								// the rows already shown.
								if (startIndex==0) {
									list.clear();
								}
								if (oLists != null && oLists.size() != 0) {
									// Fewer rows than a page means the end was reached; a full
									// page loses its extra last row, which only signals that more
									// exist.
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
									// An empty first page switches to the empty-state view; an
									// empty later page only shows a toast.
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
							Log.e("paid", "paid");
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

	/**
	 * This closes the refresh spinner as well as redrawing the rows, and it runs only when the
	 * server reports success.
	 */
	private void changeData() {
		this.billAdapter.setData(list);
		this.billAdapter.notifyDataSetChanged();
		this.listlv.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this screen always reloads from the first page.
		this.startIndex = 0;
		getServerData();
	}
}
