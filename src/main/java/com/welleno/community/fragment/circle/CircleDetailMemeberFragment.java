/*
 * Shows a circle's members and pending join requests in two grids, and lets the circle's creator
 * remove members and approve or refuse applicants. onCreateView runs init, fillData and bindEven
 * in that order: init reads the circle and creator ids from the host activity's intent and builds
 * views and adapters, fillData sends two posts to one member endpoint, and bindEven attaches tap
 * handlers. Each list answer replaces its list and rebinds the adapter, while the remove, approve
 * and refuse posts edit those lists in place on success. memberId and userId carry the tapped
 * entry from a tap to its dialog buttons.
 */
package com.welleno.community.fragment.circle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.adapter.CircleMemberAdapter;
import com.welleno.community.adapter.CircleMemberApplyAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Circle;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CircleDetailMemeberFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Current members; replaced by each type 0 answer and edited in place by tichuJoin and
	 * passJoin.
	 */
	private List<Circle> memberlist = new ArrayList<Circle>();
	/**
	 * Pending applicants; replaced by the type 1 answer and shrunk by passJoin and refuse.
	 */
	private List<Circle> memberapplylist = new ArrayList<Circle>();
	private TextView applytx;
	private NoScrollGridView membergv;
	private CircleMemberAdapter circleMemberAdapter;
	private NoScrollGridView applyMembergv;
	private CircleMemberApplyAdapter circleapplyMemberAdapter;
	private int type;
	/**
	 * Circle id from the intent extra "id", sent with both list requests.
	 */
	private int id;
	/**
	 * User id of the circle's creator, compared with the logged-in user's id to decide who may
	 * remove members and who sees the applicant grid.
	 */
	private int creatorId;
	/**
	 * Row id of the last tapped member or applicant, set on tap and read when a dialog button is
	 * pressed; it is the "id" posted to the remove, approve and refuse calls.
	 */
	private int memberId;
	/**
	 * User id of the last tapped entry: for members it is checked against creatorId, for
	 * applicants it is posted on approval.
	 */
	private int userId;

	private boolean isRequestData = true;
	private int startIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_circle_detail_member, null);
		init(mainView);
		// Both requests are asynchronous, so the grids have no adapter and no rows until their
		// answers arrive.
		fillData();
		bindEven();
		return mainView;
	}

	private void bindEven() {
		// Only a logged-in creator gets the removal handler; for anyone else a tap on the member
		// grid does nothing.
		if (MyApp.getInstance().readLoginUser() != null && creatorId == MyApp.getInstance().readLoginUser().getId()) {
			membergv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
					memberId = memberlist.get(i).getId();
					userId = memberlist.get(i).getUserId();
					// The member is kept and later removed by identity, since an answer that
					// arrives meanwhile may shift the list.
					final Circle member = memberlist.get(i);
					final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage("剔除该成员");
					dialog.setTitle("提示");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// userId holds the tapped member's user id, so a match with creatorId
							// means the creator tapped their own entry, which only shows a toast.
							if (creatorId == userId) {
								Toast.makeText(getActivity(), "圈主不能剔除自己", Toast.LENGTH_SHORT).show();
							} else {
								tichuJoin(memberId, member);
								dialog.dismiss();
							}
						}
					});

					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					});
					dialog.create().show();
				}
			});
		}
		// Bound for every viewer, but this grid gets an adapter only when the viewer is the
		// creator, so only the creator has applicants to tap.
		applyMembergv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
				userId = memberapplylist.get(i).getUserId();
				memberId = memberapplylist.get(i).getId();
				// The applicant is kept and later moved by identity, since an answer that arrives
				// meanwhile may shift the list.
				final Circle applicant = memberapplylist.get(i);
				final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("申请理由:" + memberapplylist.get(i).getReason());
				dialog.setTitle("用户审核");
				dialog.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// userId and memberId are fields read when the button is pressed, so they
						// hold the most recently tapped entry.
						passJoin(userId, memberId, applicant);
						dialog.dismiss();
					}
				});

				dialog.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						refuse(memberId, applicant);
						dialogInterface.dismiss();
					}
				});
				dialog.create().show();
			}
		});
	}

	/**
	 * Posts the applicant's row id to the refuse endpoint; on a true success flag the applicant
	 * leaves the pending grid, otherwise the server's info text is shown.
	 */
	private void refuse(int memberId, final Circle applicant) {
		RequestParams params = new RequestParams();
		params.put("id", memberId);
		ManGoHttpClient.post(Constants.ServerURL.refuse,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						boolean success = result.getBoolean("success");

						if (!success) {
							Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							memberapplylist.remove(applicant);
							circleapplyMemberAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Approves by posting the row id and user id; on success the same Circle object is appended to
	 * the members and dropped from the pending list, so both grids update without a refetch.
	 */
	private void passJoin(Integer userId, int memberId, final Circle applicant) {
		RequestParams params = new RequestParams();
		params.put("id", memberId);
		params.put("userId", userId);
		ManGoHttpClient.post(Constants.ServerURL.passjoin,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						boolean success = result.getBoolean("success");

						if (!success) {
							Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							memberlist.add(applicant);
							circleMemberAdapter.notifyDataSetChanged();
							memberapplylist.remove(applicant);
							circleapplyMemberAdapter.notifyDataSetChanged();
						}

					}
				});
	}



	/**
	 * Posts the member's row id to the removal endpoint; the local list changes only when the
	 * success flag is true, so a failed call leaves the grid as it was.
	 */
	private void tichuJoin(int memberId, final Circle member) {
		RequestParams params = new RequestParams();
		params.put("id", memberId);
		ManGoHttpClient.post(Constants.ServerURL.tichu,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						boolean success = result.getBoolean("success");

						if (!success) {
							Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							memberlist.remove(member);
							circleMemberAdapter.notifyDataSetChanged();
						}

					}
				});
	}

	/**
	 * Type 0 asks the member endpoint for current members and type 1 for pending applicants; both
	 * send the same circle id.
	 */
	private void fillData() {
		getServerData(0);
		getServerapplyData(1);
	}

	private void init(View mainView) {
		Intent intent = getActivity().getIntent();
		// The field's current value is the default, so a missing extra leaves id at 0 on first
		// creation.
		id = intent.getIntExtra("id", id);
		creatorId = intent.getIntExtra("creatorId", creatorId);
		membergv = (NoScrollGridView) mainView.findViewById(R.id.membergv);
		circleMemberAdapter = new CircleMemberAdapter(getActivity());
		applyMembergv = (NoScrollGridView) mainView.findViewById(R.id.applyMembergv);
		circleapplyMemberAdapter = new CircleMemberApplyAdapter(getActivity());
		applytx = (TextView) mainView.findViewById(R.id.applytx);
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
	 * Posts the circle id and type, then parses the answer's "list" string into Circle objects and
	 * rebinds the member grid; a false success flag only shows the info text.
	 */
	private void getServerData(int type) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		ManGoHttpClient.post(Constants.ServerURL.circlemember,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						boolean success = result.getBoolean("success");

						if (!success) {
							Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							// The field is reassigned, not refilled, so changeMemberData must hand
							// the new list to the adapter again.
							memberlist = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Circle.class);
							changeMemberData();
						}

					}
				});
	}

	private void getServerapplyData(int type) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		ManGoHttpClient.post(Constants.ServerURL.circlemember,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
								.parseObject(response.toString());
						boolean success = result.getBoolean("success");

						if (!success) {
							Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT)
									.show();
						} else {
							// Parsed before the creator check, so the list is replaced for every
							// viewer even when its grid stays hidden.
							memberapplylist = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Circle.class);
							// only the circle's creator gets to review join requests
							if (MyApp.getInstance().readLoginUser() != null && creatorId == MyApp.getInstance().readLoginUser().getId()) {
								changeApplyData();
							} else {
								// Non-creators never get an adapter here; hiding the grid and its
								// heading removes the empty section.
								applytx.setVisibility(View.GONE);
								applyMembergv.setVisibility(View.GONE);
							}
						}

					}
				});
	}

	/**
	 * setAdapter runs on each refresh because every answer brings a new list object, and the
	 * notify then redraws the rows.
	 */
	private void changeMemberData() {
		circleMemberAdapter.setData(memberlist);
		membergv.setAdapter(circleMemberAdapter);
		circleMemberAdapter.notifyDataSetChanged();
	}

	/**
	 * Same rebinding as changeMemberData for the pending grid, reached only when the viewer is the
	 * creator.
	 */
	private void changeApplyData() {
		circleapplyMemberAdapter.setData(memberapplylist);
		applyMembergv.setAdapter(circleapplyMemberAdapter);
		circleapplyMemberAdapter.notifyDataSetChanged();
	}
}
