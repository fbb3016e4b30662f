/*
 * Shows a paged, pull-to-refresh list of pickup entries loaded from the desirableex endpoint, and
 * opens a detail screen for a tapped row. onCreateView sets the screen up once, in the order init,
 * bind, fillData. Every load then goes through getServerData, whose async callback replaces or
 * extends the shared list field and refreshes the adapter. startIndex and isRequestData hold the
 * paging state: pull-down and onResume reset the offset to 0, pull-up advances it, and failed
 * requests roll it back. Each full page keeps one row fewer than it asked for and uses the extra
 * row only to tell that more pages exist.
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

public class PickupFragment extends BaseFragment {


    private TextView nocontent;
    private ImageView imageView;
    private PullToRefreshListView listlv;
    private Pickupdapter pickupdapter;
    /**
     * Rows shared with the adapter, which gets this same reference in init and again in
     * changeData; the response callbacks clear and extend it in place.
     */
    public List<PickupInfo> list = new ArrayList<PickupInfo>();
    /**
     * Set by each successful response: it is true only after a full page came back, and only then
     * does pull-up ask for the next offset.
     */
    private boolean isRequestData = true;//是否可以再获取数据
    /**
     * Offset sent to the server; it moves in steps of COMMON_PAGESIZE - 1 because each full page
     * keeps only that many rows.
     */
    private int startIndex = 0;//开始条数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_pickup_desirable,
                null);
        ShareSDK.initSDK(getActivity());
        // Order matters: the views and adapter must exist before bind attaches listeners to listlv
        // and fillData starts the first request.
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
        // BOTH enables pull-down (reload from offset 0) and pull-up (next page), both handled in
        // bind.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(pickupdapter);

    }


    private void fillData() {
        // The empty-state views start hidden; the success callback shows them again only when the
        // first page comes back empty.
        nocontent.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        getServerData();

    }

    /**
     * This also runs right after onCreateView, so the first display issues two requests for
     * offset 0. Each one clears the list before filling it, so the rows are not doubled.
     */
    @Override
    public void onResume() {
        super.onResume();
        nocontent.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        // With the offset at 0 the response replaces the list instead of appending, so coming back
        // to the screen reloads it from the first row.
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
                // The indicator stays visible until changeData or an error path calls
                // onRefreshComplete.
                listlv.setRefreshing(true);
                getServerData();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (isRequestData) {
                    // With a page size of 10, for example, a full page shows 9 rows because
                    // onSuccess drops the tenth, so the offsets go 0, 9, 18 and the dropped row
                    // comes back as the first row of the next page.
                    startIndex = startIndex + Constants.COMMON_PAGESIZE - 1;
                    pickupdapter.notifyDataSetChanged();
                    listlv.setRefreshing(true);
                    getServerData();
                } else {
                    // No more pages: no request is made, and a Handler on the current thread
                    // clears the refresh indicator one second later.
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
                // Clicked position i is read as list entry i - 1, so the data rows are taken to
                // start at position 1; the detail screen receives the entry's getId under the key
                // "id".
                intent.putExtra("id", list.get(i - 1).getId());
                startActivity(intent);
            }
        });

    }

    /**
     * 快递代领列表
     */
    @SuppressLint("ShowToast")
    public void getServerData() {
        RequestParams params = new RequestParams();

        params.put("startIndex", startIndex);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        // Login fields are added only when a user is stored; without them the request still goes
        // out with just the paging parameters.
        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("token", MyApp.getInstance().readLoginUser().getToken());
            params.put("userId",MyApp.getInstance().readLoginUser().getId());
        }
        ManGoHttpClient.post(Constants.ServerURL.desirableex, params,
                new JsonHttpResponseHandler() {

                    public void onSuccess(int statusCode, Header[] headers,
                                          org.json.JSONObject response) {
                        // The response can arrive after the fragment has detached; with no
                        // activity there is no context for toasts or views, so it is dropped.
                        if (getActivity() == null) return;
                        super.onSuccess(statusCode, headers, response);
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
                                .parseObject(response.toString());

                        if (result.getBoolean("success")) {
                            List<PickupInfo> oLists = com.alibaba.fastjson.JSONObject
                                    .parseArray(result.getString("data"),
                                            PickupInfo.class);
                            // Offset 0 means a reload, so the old rows are cleared before the new
                            // page is added; at any other offset the page is appended.
                            if (startIndex == 0) {
                                list.clear();
                            }
                            // Empty page: at offset 0 the empty-state views appear, otherwise a
                            // toast says nothing is left; either way pull-up stops requesting.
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
                                // A short page is the last one, so all of its rows are kept.
                                list.addAll(oLists);
                                isRequestData = false;
                            } else {
                                // A full page means more may follow: the last row is dropped here
                                // and becomes the first row of the next request, whose offset is
                                // COMMON_PAGESIZE - 1 further on.
                                oLists.remove(oLists.size() - 1);
                                list.addAll(oLists);
                                isRequestData = true;
                            }
                            // Runs for all three outcomes, so the adapter redraws and the refresh
                            // indicator stops.
                            changeData();
                        } else {
                            Toast.makeText(getActivity(),
                                    result.getString("info"),
                                    Toast.LENGTH_SHORT).show();
                            // Undoes the pull-up advance so the next pull-up asks for the same
                            // offset again; at offset 0 there is nothing to undo.
                            if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                            listlv.onRefreshComplete();
                        }
                    }

                    // loopj calls this overload when the error body is not JSON and the next one
                    // when it is; both undo the offset, end the refresh and show a toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        if (getActivity() == null) return;
                        if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                        listlv.onRefreshComplete();

                        Toast.makeText(getActivity(), "获取鸟箱失败",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
                        if (getActivity() == null) return;
                        if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                        listlv.onRefreshComplete();

                        Toast.makeText(getActivity(), "获取鸟箱失败，请检查网络",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });

    }

    /**
     * Hands the shared list back to the adapter, redraws it, and ends whichever refresh gesture
     * started the request.
     */
    private void changeData() {
        pickupdapter.setData(list);
        pickupdapter.notifyDataSetChanged();

        listlv.onRefreshComplete();
    }

}
