/*
 * Shows a paged, searchable list of every circle, loaded from the searchcircle endpoint. The list
 * supports pull-down to reload and pull-up for more. startIndex is the offset of the next request,
 * and isRequestData records whether the last page was full. A search, pull-down, or onResume
 * resets startIndex to 0, which makes the response replace the list. A pull-up moves startIndex
 * forward and appends instead. Each full page drops its last row, because the next offset is set
 * so that row comes back first.
 */
package com.welleno.community.fragment.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.SquareCircleDetailActivity;
import com.welleno.community.adapter.CircleJoinAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Circle;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 圈子广场
 * All circles, searchable by keyword, with pull-down reload and pull-up paging; a row opens the
 * circle's page.
 */
public class SquareCircleFragment extends BaseFragment implements View.OnClickListener {
	private EditText searchKey;
	private ImageView searchImg;
	private TextView nocontent;
	private PullToRefreshListView listlv;
	private CircleJoinAdapter adapter;
	private List<Circle> list = new ArrayList<>();
	/**
	 * Set to false once a page comes back short or empty; later pull-ups then close the indicator
	 * without making a request.
	 */
	private boolean isRequestData = true;
	/**
	 * Offset sent as "startIndex". It is 0 for a fresh load and grows by COMMON_PAGESIZE - 1 per
	 * pull-up.
	 */
	private int startIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mainView = inflater.inflate(R.layout.fragment_circle_square, null);
		searchKey = (EditText) mainView.findViewById(R.id.searchKeyET);
		searchImg = (ImageView) mainView.findViewById(R.id.searchImg);
		nocontent = (TextView) mainView.findViewById(R.id.nocontent);
		listlv = (PullToRefreshListView) mainView.findViewById(R.id.listlv);
		adapter = new CircleJoinAdapter(getActivity());
		adapter.setData(list);
		// BOTH turns on the pull-down and the pull-up callbacks.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
		listlv.setAdapter(adapter);
		bind();
		return mainView;
	}

	private void bind() {
		searchImg.setOnClickListener(this);
		searchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The keyboard's search key follows the same path as tapping the search icon.
					onClick(searchImg);
					return true;
				}
				return false;
			}
		});
		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position 0 is the refresh header.
				Intent intent = new Intent(getActivity(), SquareCircleDetailActivity.class);
				// The list's position is one more than the index in list, so 1 maps to
				// list.get(0).
				intent.putExtra("id", list.get(i - 1).getId());
				intent.putExtra("type", list.get(i - 1).getType());
				startActivity(intent);
			}
		});
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				startIndex = 0;
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isRequestData) {
					// One row of each full page is dropped and asked for again, see getServerData.
					startIndex = startIndex + (Constants.COMMON_PAGESIZE - 1);
					getServerData();
				} else {
					// No request is made. The indicator is closed after one second so the pull
					// still ends.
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

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the top, so circles created, joined or deleted elsewhere show.
		startIndex = 0;
		getServerData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.searchImg) {
			startIndex = 0;
			getServerData();
		}
	}

	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		params.put("startIndex", startIndex);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		// The keyword is trimmed, and a blank one is left out, so the search covers all circles.
		String keyword = searchKey.getText().toString().trim();
		if (StringUtils.isNotBlank(keyword)) {
			params.put("keyword", keyword);
		}
		// Login is optional here. A user's id and token are sent only when baseLoginUser is set.
		if (baseLoginUser != null) {
			params.put("userId", baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.searchcircle, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The indicator is closed before the result is checked, so it ends on both success
				// and failure.
				listlv.onRefreshComplete();
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
					return;
				}
				List<Circle> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Circle.class);
				// A fresh load (offset 0) replaces the list; any later offset appends to it.
				if (startIndex == 0) {
					list.clear();
				}
				if (oLists == null || oLists.size() == 0) {
					// An empty first page needs no toast, because nocontent shows instead.
					if (startIndex != 0) {
						Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
					}
					isRequestData = false;
				} else if (oLists.size() < Constants.COMMON_PAGESIZE) {
					list.addAll(oLists);
					isRequestData = false;
				} else {
					// A full page means more exist: its last row comes again as the next page's first.
					oLists.remove(oLists.size() - 1);
					list.addAll(oLists);
					isRequestData = true;
				}
				// The empty-state text follows the list size after this page is merged.
				nocontent.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listlv.onRefreshComplete();
				Toast.makeText(getActivity(), "获取圈子失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				listlv.onRefreshComplete();
				Toast.makeText(getActivity(), "获取圈子失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
