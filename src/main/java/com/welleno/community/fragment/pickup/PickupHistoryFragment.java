/*
 * Shows a paged, pull-to-refresh history of pickup entries for the stored user, loaded from the
 * expresshis endpoint, and opens the detail screen for a tapped row. onCreateView sets things up
 * once, in the order init, bind, fillData. onResume, pull-down and pull-up all call getServerData,
 * whose async callback either replaces the list (offset 0) or appends to it, then updates the
 * adapter. Paging state lives in startIndex and isRequestData: a full page keeps one row fewer
 * than requested, the extra row only signals that more exist, and failed requests step the offset
 * back. While no user is stored, no request is sent.
 */
package com.welleno.community.fragment.pickup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.PickupDetailActivity;
import com.welleno.community.adapter.Pickupdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.PickupInfo;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PickupHistoryFragment extends BaseFragment {


    private TextView nocontent;
    private ImageView imageView;
    private PullToRefreshListView listlv;
    private Pickupdapter pickupdapter;
    /**
     * Same list object the adapter gets in init and in changeData; the response callbacks clear
     * and append to it in place.
     */
    public List<PickupInfo> list = new ArrayList<PickupInfo>();

    /**
     * Only a successful full page sets this to true; an empty or short page sets it to false,
     * which stops pull-up from requesting.
     */
    private boolean isRequestData = true;//是否可以再获取数据
    /**
     * Advances by COMMON_PAGESIZE - 1 per page, matching the number of rows a full page keeps.
     */
    private int startIndex = 0;//开始条数


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_pickup_desirable,
                null);
        ShareSDK.initSDK(getActivity());
        // The views and adapter must exist before bind registers listeners and fillData sends the
        // first request.
        init(mainView);
        bind();
        fillData();
        return mainView;
    }


    private void init(View mainView) {

        imageView = (ImageView) mainView.findViewById(R.id.imageView);
        nocontent = (TextView) mainView.findViewById(R.id.nocontent);
        listlv = (PullToRefreshListView) mainView.findViewById(R.id.listlv);
        pickupdapter = new Pickupdapter(getActivity(), list);
        // BOTH allows pull-down to reload from offset 0 and pull-up to fetch the next page.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(pickupdapter);

    }


    private void fillData() {
        // Hidden before loading; they are shown again only if the first page is empty.
        nocontent.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        getServerData();

    }

    /**
     * Also runs right after onCreateView, so the first showing sends two requests at offset 0;
     * each one clears the list before adding, so rows are not doubled.
     */
    @Override
    public void onResume() {
        super.onResume();
        nocontent.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        startIndex = 0;
        getServerData();
    }

    private void bind() {
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                startIndex = 0;//重新加载数据是条数为0
                pickupdapter.notifyDataSetChanged();
                // Keeps the indicator up until changeData or an error path calls
                // onRefreshComplete.
                listlv.setRefreshing(true);
                getServerData();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (isRequestData) {
                    // With a page size of 20, for example, each full page shows 19 rows, so the
                    // offsets run 0, 19, 38 and the row dropped from one page is the first row of
                    // the next.
                    startIndex = startIndex + Constants.COMMON_PAGESIZE - 1;
                    pickupdapter.notifyDataSetChanged();
                    listlv.setRefreshing(true);
                    getServerData();
                } else {
                    // Nothing more to load: no request, and the indicator is cleared one second
                    // later through a Handler on the current thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listlv.onRefreshComplete();
                        }
                    }, 1000);
                }
            }


        });

        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(getActivity(), PickupDetailActivity.class);
                // Position i maps to list entry i - 1, so the data rows are taken to start at
                // position 1; this screen passes getDeliveryId as the "id" extra.
                intent.putExtra("id", list.get(i - 1).getDeliveryId());
                startActivity(intent);
            }
        });


    }

    /**
     * 加载快递代领历史记录
     */
    @SuppressLint("ShowToast")
    public void getServerData() {
        final RequestParams params = new RequestParams();

        params.put("startIndex", startIndex);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        // The whole request depends on a stored user; without one nothing is sent, no callback
        // runs and the list keeps its current rows.
        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("token", MyApp.getInstance().readLoginUser().getToken());
            params.put("userId",MyApp.getInstance().readLoginUser().getId());
            ManGoHttpClient.post(Constants.ServerURL.expresshis, params,
                    new JsonHttpResponseHandler() {

                        public void onSuccess(int statusCode, Header[] headers,
                                              org.json.JSONObject response) {
                            // A response that arrives after the fragment detached has no activity
                            // for toasts or views, so it is ignored.
                            if (getActivity() == null) return;
                            super.onSuccess(statusCode, headers, response);
                            com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
                                    .parseObject(response.toString());

                            if (result.getBoolean("success")) {
                                List<PickupInfo> oLists = com.alibaba.fastjson.JSONObject
                                        .parseArray(result.getString("data"),
                                                PickupInfo.class);
                                // At offset 0 this is a reload, so old rows go before the new page
                                // is added; at any later offset the page is appended.
                                if (startIndex == 0) {
                                    list.clear();
                                }
                                // An empty first page shows the empty-state views, and an empty
                                // later page shows a toast; both stop further pull-up requests.
                                if (oLists == null || oLists.size() == 0) {
                                    if (startIndex == 0) {
                                        nocontent.setVisibility(View.VISIBLE);
                                        imageView.setVisibility(View.VISIBLE);
                                    } else {
                                        Toast.makeText(getActivity(), "木有数据了~",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    isRequestData = false;

                                } else if (oLists.size() < Constants.COMMON_PAGESIZE) {
                                    // Fewer rows than requested means this is the last page, so
                                    // every row is kept.
                                    list.addAll(oLists);
                                    isRequestData = false;
                                } else {
                                    // A full page drops its last row, which serves only to show
                                    // that more exist and is fetched again at the start of the
                                    // next page.
                                    oLists.remove(oLists.size() - 1);
                                    list.addAll(oLists);
                                    isRequestData = true;
                                }
                                // Called for all three outcomes so the list redraws and the
                                // refresh ends.
                                changeData();
                            } else {
                                Toast.makeText(getActivity(),
                                        result.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                                // Steps the offset back to where it was before the pull-up, so a
                                // retry asks for the same page; offset 0 is left unchanged.
                                if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                                listlv.onRefreshComplete();
                            }
                        }

                        // loopj uses this overload when the error body is not JSON and the next
                        // one when it is JSON; both roll back the offset and end the refresh.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            if (getActivity() == null) return;
                            if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                            listlv.onRefreshComplete();

                            Toast.makeText(getActivity(), "获取帮帮忙失败",
                                    Toast.LENGTH_SHORT).show();
                            super.onFailure(statusCode, headers, responseString, throwable);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                            if (getActivity() == null) return;
                            if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                            listlv.onRefreshComplete();

                            Toast.makeText(getActivity(), "获取帮帮忙失败，请检查网络",
                                    Toast.LENGTH_SHORT).show();
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });
        }

    }

    /**
     * Gives the adapter the shared list again, redraws it, and ends the pending pull-down or
     * pull-up.
     */
    private void changeData() {
        pickupdapter.setData(list);
        pickupdapter.notifyDataSetChanged();

        listlv.onRefreshComplete();
    }

}
