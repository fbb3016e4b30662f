/*
 * Loads and shows two lists of circles for the logged-in user: the ones at the mycircle endpoint
 * in the upper list and the ones at the othercircle endpoint in the lower list. onCreateView binds
 * each list to its adapter and to an OpenCircle click handler. Both share the same ArrayList
 * instance. onResume refills both lists through getServerData, but only when a user is logged in.
 * getServerData keeps each list object and changes only its contents, so the adapter and click
 * handler still see the new rows without being rebound.
 */
package com.welleno.community.fragment.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.SquareCircleDetailActivity;
import com.welleno.community.adapter.CircleJoinAdapter;
import com.welleno.community.adapter.CircleMyAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Circle;
import com.welleno.custom.ListView4ScrollView;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的圈子
 * The circles the user created and, below them, the ones the user joined; a row opens the
 * circle's page.
 */
public class MyCircleFragment extends BaseFragment {
	/**
	 * Both views are ListView4ScrollView, the custom list the layout nests in a scroll view.
	 */
	private ListView4ScrollView listlv, joinedlistlv;
	private CircleMyAdapter myAdapter;
	private CircleJoinAdapter joinAdapter;
	/**
	 * These two lists are never reassigned; the adapters and OpenCircle handlers keep references
	 * to them, and getServerData refills them in place.
	 */
	private List<Circle> myList = new ArrayList<>(), joinedList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mainView = inflater.inflate(R.layout.fragment_circle_my, null);
		listlv = (ListView4ScrollView) mainView.findViewById(R.id.listlv);
		joinedlistlv = (ListView4ScrollView) mainView.findViewById(R.id.joinedlistlv);
		myAdapter = new CircleMyAdapter(getActivity());
		myAdapter.setData(myList);
		listlv.setAdapter(myAdapter);
		joinAdapter = new CircleJoinAdapter(getActivity());
		joinAdapter.setData(joinedList);
		joinedlistlv.setAdapter(joinAdapter);
		// Each handler gets the same list its adapter shows, so a tapped position matches the row
		// on screen.
		listlv.setOnItemClickListener(new OpenCircle(myList));
		joinedlistlv.setOnItemClickListener(new OpenCircle(joinedList));
		return mainView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every return, so a circle just created, joined or quit shows at once.
		if (hasLoginUser(baseLoginUser)) {
			// The two requests are independent and may finish in either order; each one touches
			// only its own list and adapter.
			getServerData(Constants.ServerURL.mycircle, myList, myAdapter);
			getServerData(Constants.ServerURL.othercircle, joinedList, joinAdapter);
		}
	}

	/**
	 * Opens the tapped circle's page. It reads its list only at click time, so it always uses the
	 * latest contents.
	 */
	class OpenCircle implements AdapterView.OnItemClickListener {
		private List<Circle> circles;

		OpenCircle(List<Circle> circles) {
			this.circles = circles;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), SquareCircleDetailActivity.class);
			// The circle's id and type go in as the "id" and "type" extras.
			intent.putExtra("id", circles.get(position).getId());
			intent.putExtra("type", circles.get(position).getType());
			startActivity(intent);
		}
	}

	/**
	 * Fills the list from the endpoint; the list object stays the one its adapter holds.
	 */
	@SuppressLint("ShowToast")
	private void getServerData(String url, final List<Circle> circles, final BaseAdapter adapter) {
		RequestParams params = new RequestParams();
		// Only called from onResume after hasLoginUser, so baseLoginUser is set here.
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		ManGoHttpClient.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The loopj JSONObject is turned into text and parsed again with fastjson to read
				// its fields.
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// If the server reports failure, its "info" text is shown and the list keeps its
				// old rows.
				if (!result.getBoolean("success")) {
					Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					// Clearing and adding, rather than assigning a new list, keeps the object the
					// adapter and OpenCircle hold.
					circles.clear();
					circles.addAll(com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Circle.class));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getActivity(), "获取圈子失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getActivity(), "获取圈子失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
