/*
 * Shows the posts of one circle in a pull-to-refresh list, paged from the server, and lets the
 * user open, publish and praise posts. The circle id comes from the host activity's intent.
 * getServerData fills the shared list, and getIsmemberData loads the circle's membership details,
 * which decide where taps on rows and the publish button lead. The adapter reports praise taps
 * through handler, and goPraise toggles the praise on the server. Both replies, and the broadcast
 * receiver, end in changeData, which pushes the list and membership flag to the adapter and closes
 * the refresh spinner.
 */
package com.welleno.community.fragment.circle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseFragment;
import com.welleno.community.R;
import com.welleno.community.activity.CircleNoteDetailActivity;
import com.welleno.community.activity.PublishCircleActivity;
import com.welleno.community.activity.SquareCircleDetailActivity;
import com.welleno.community.adapter.CircleNoteAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Circle;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CircleNoteFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Value of Message.what that handler treats as a praise toggle; such a message must carry the
     * tapped Circle in obj, since handleMessage casts it.
     */
    public static final int MSG_PRAISE = 1;

    private TextView nocontent;
    private PullToRefreshListView listlv;
    private CircleNoteAdapter cnAdapter;
    /**
     * The same list instance is given to the adapter in init and again in changeData; it is only
     * cleared and appended in place, never replaced.
     */
    private List<Circle> list = new ArrayList<>();
    private ImageView goPublishImg;
    private ImageView imageView;
    /**
     * Circle details from the circledetail reply; null until the first successful reply, and the
     * click handlers ignore taps while it is null.
     */
    private Circle circle;
    /**
     * Copy of the membership flag handed to the adapter; it is null until getIsmemberData
     * succeeds, and changeData passes that null on if the post list arrives first.
     */
    private Boolean isMember;

    /**
     * True while the last page came back full, meaning more rows may follow; pull-up only sends a
     * request while this holds.
     */
    private boolean isRequestData = true;
    /**
     * Row offset sent as startIndex; 0 means the first page, which clears the list when the reply
     * arrives.
     */
    private int startIndex = 0;

    private int id;//圈子id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_circle_note, null);
        init(mainView);
        bind();
        fillData();

        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("updateShare");

        // RECEIVER_NOT_EXPORTED exists only from API 33; with it, broadcasts from other apps do
        // not reach this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mReceiver, itFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, itFilter);
        }

        return mainView;
    }

    private void fillData() {
        nocontent.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        getServerData();

        getIsmemberData();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; without it the activity would keep a
        // receiver that points at this destroyed fragment.
        getActivity().unregisterReceiver(mReceiver);

    }
    private void bind() {
        goPublishImg.setOnClickListener(this);
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Non-members are sent to the circle's join page instead of a single post. Until
                // the membership answer arrives a tap does nothing.
                if (circle == null) return;
                if (circle.getIsMember()) {
                    Intent intent = new Intent(getActivity(), CircleNoteDetailActivity.class);
                    // Row positions are offset by one here, so the tapped row i maps to list entry
                    // i - 1.
                    intent.putExtra("id", list.get(i - 1).getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SquareCircleDetailActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);

                }
            }
        });
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to offset 0 makes the reply clear the list, so a pull-down replaces
                // the posts instead of appending to them.
                startIndex = 0;
                cnAdapter.notifyDataSetChanged();
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isRequestData) {
                    // Each page asks for COMMON_PAGESIZE rows but keeps one fewer, so the offset
                    // advances by COMMON_PAGESIZE - 1. With a page size of 10: the first reply's
                    // rows 0 to 8 are kept, and the next request starts at 9, fetching the dropped
                    // row again as the first row of the new page.
                    startIndex = startIndex + (Constants.COMMON_PAGESIZE - 1);
                    cnAdapter.notifyDataSetChanged();
                    listlv.setRefreshing(true);
                    getServerData();
                } else {
                    // With no more pages no request is sent, so the spinner that the pull started
                    // has to be closed here; the one-second delay lets it show before it closes.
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

    @SuppressLint("ShowToast")
    private void getIsmemberData() {
        RequestParams params = new RequestParams();
        params.put("id", id);

        // As in getServerData, the user is sent only when someone is logged in.
        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("userId", MyApp.getInstance().readLoginUser().getId());
            params.put("token", MyApp.getInstance().readLoginUser().getToken());
        }

        ManGoHttpClient.post(Constants.ServerURL.circledetail, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // Replaced on every successful reply, so a membership change is seen after
                    // resume.
                    circle = result.getObject("circle", Circle.class);
                    isMember = circle.getIsMember();
                    changeData();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getActivity(), "获取详情失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getActivity(), "获取详情失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void init(View mainView) {
        Intent intent = getActivity().getIntent();
        // Reads the circle id from the host activity's launch intent; if the extra is absent, id
        // keeps its current value, which starts at 0.
        id = intent.getIntExtra("id", id);

        goPublishImg = (ImageView) mainView.findViewById(R.id.goPublishImg);
        nocontent = (TextView) mainView.findViewById(R.id.nocontent);
        listlv = (PullToRefreshListView) mainView.findViewById(R.id.listlv);
        // The adapter gets this fragment's list and handler, so praise taps in rows come back
        // through handleMessage.
        cnAdapter = new CircleNoteAdapter(getActivity(), list, getVmWidth(), handler, MyApp.getInstance().readLoginUser());
        // BOTH enables pull-down for refresh and pull-up for the next page.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(cnAdapter);
        imageView = (ImageView) mainView.findViewById(R.id.imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        nocontent.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        // Reloads data from the first row each time the fragment resumes.
        startIndex = 0;
        getServerData();

        getIsmemberData();

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goPublishImg:
                if (circle == null) break;
                if (circle.getIsMember()) {
                    Intent intent = new Intent(getActivity(), PublishCircleActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SquareCircleDetailActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
                break;
        }
    }

    @SuppressLint("ShowToast")
    public void getServerData() {
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("pageSize", Constants.COMMON_PAGESIZE);

        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("userId", MyApp.getInstance().readLoginUser().getId());
        }
        params.put("id", id);
        ManGoHttpClient.post(Constants.ServerURL.circlenote, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    List<Circle> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Circle.class);
                    // Only a first-page reply clears the list; replies for later offsets append to
                    // what is already shown.
                    if (startIndex == 0) {
                        list.clear();
                    }
                    // An empty first page shows the empty-state views; an empty later page only
                    // tells the user there is no more. Either way paging stops.
                    if (oLists == null || oLists.size() == 0) {
                        if (startIndex == 0) {
                            nocontent.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getActivity(), "木有数据了~", Toast.LENGTH_SHORT).show();
                        }
                        isRequestData = false;
                    } else {
                        if (oLists.size() < Constants.COMMON_PAGESIZE) {
                            list.addAll(oLists);
                            isRequestData = false;
                        } else {
                            // A full page means more rows may exist; its last row is dropped here
                            // and comes back as the first row of the next request.
                            oLists.remove(oLists.size() - 1);
                            list.addAll(oLists);
                            isRequestData = true;
                        }
                    }
                    changeData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // changeData is not reached on failure, so the spinner is closed here instead.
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

    public void changeData() {
        // Hands the current list, membership flag and circle id to the adapter, then redraws; this
        // is the spinner-closing step for successful loads and praise toggles.
        cnAdapter.setData(list, isMember, id);
        cnAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
    }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PRAISE:
                    // Local variable that shadows the circle field; it is the post whose praise
                    // button was tapped.
                    Circle circle = (Circle) msg.obj;
                    goPraise(circle);
                    break;
            }
        }
    };

    @SuppressLint("ShowToast")
    public void goPraise(final Circle circle) {
        RequestParams params = new RequestParams();
        // The success handler writes into the tapped post itself, so a list changed before the
        // answer arrives keeps every other post's counts.
        params.put("type", Constants.PRAISE_TYPE.DYNAMIC);
        params.put("referId", circle.getId());

        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("userId", MyApp.getInstance().readLoginUser().getId());
            params.put("token", MyApp.getInstance().readLoginUser().getToken());
        }
        // The current praise state picks the endpoint: an already-praised post is sent to
        // cancelPraise, any other post to newPraise.
        ManGoHttpClient.post(circle.getHasPraise() ? Constants.ServerURL.cancelPraise : Constants.ServerURL.newPraise, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                if (!result.getBoolean("success")) {
                    Toast.makeText(getActivity(), result.getString("info"), Toast.LENGTH_SHORT).show();
                } else {
                    // The local state is flipped only after the server confirms. Example:
                    // hasPraise false and praiseCount 4 go to newPraise; on success they become
                    // true and 5. A cancel goes from true and 5 back to false and 4.
                    circle.setHasPraise(!circle.getHasPraise());
                    circle.setPraiseCount(circle.getHasPraise() ? circle.getPraiseCount() + 1 : circle.getPraiseCount() - 1);
                    changeData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(getActivity(), "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
    /**
     * A post sent as a serialized Circle is placed at the top without a reload. startIndex is not
     * changed by this. The share screen's "updateShare" carries a Share under "share" and no
     * Circle, so such a broadcast adds nothing.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("updateShare".equals(intent.getAction())) {
                // A broadcast without this extra, or one that passes the action check with other
                // data, leaves the list unchanged.
                Circle circle = (Circle) intent.getSerializableExtra("circle");
                if (circle != null) {
                    list.add(0,circle);
                    changeData();
                }
            }

        }
    };

}
