/*
 * Lists the user's market trades in a pull-to-refresh list that pages in both directions and can
 * be narrowed by a keyword search. Two loaders share startIndex, isRequestData, keyword and list.
 * getServerData loads the plain list and clears keyword, getProductSearchResult loads the
 * keyword's results, and pull-up calls whichever of the two made the last page. Both ask for
 * COMMON_PAGESIZE rows and treat a full page as a sign that more exist: they drop its last row and
 * keep isRequestData true. They clear the list only when startIndex is 0. onResume goes back to
 * the first page and reloads, and tapping a row opens MarketDetailActivity with that trade's id.
 */
package com.welleno.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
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

public class MymarketActivity extends BaseActivity implements AbsListView.OnScrollListener{

    private MarketAdapter marketAdapter;
    private List<Trade> list = new ArrayList<Trade>();

    /**
     * Set by each successful load and true only when the last page came back full. While it is
     * false, pull-up sends no request and just closes the refresh spinner after a second.
     */
    private boolean isRequestData = true;
    /**
     * Row offset sent as "startIndex". A value of 0 marks a first page, which clears the list on
     * success.
     */
    private int startIndex = 0;
    private ImageView imageView;
    private EditText searchKey;
    private TextView nocontent;

    /**
     * Non-null only between a search and the next getServerData call; pull-up checks it to decide
     * which loader fetches the next page.
     */
    private String keyword;
    private TextView nogoods;
    /**
     * These filter settings are static, so they are shared through the class rather than held per
     * instance. initChooseParams resets them on create and on destroy, and neither loader here
     * sends them.
     */
    public static Map<Integer, Integer> categoryIdsMap = new HashMap<Integer, Integer>();
    public static Map<Integer, Integer> levelsMap = new HashMap<Integer, Integer>();
    public static int startPrice, endPrice;
    public static int state;
    /**
     * Sort order kept per instance and sent only by the search; getServerData sends its own fixed
     * value instead.
     */
    private int orderType;
    private PullToRefreshListView listlv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.fragment_cloud_mymarket);

        init();
        bind();
        fillData();
    }

    private void fillData() {
        getServerData();
    }

    private void bind() {
        searchKey.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Hides the soft keyboard from the focused view's window before the search
                    // request is sent.
                    InputMethodManager imm = (InputMethodManager) searchKey.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // A new search starts from the first row.
                    startIndex = 0;
                    keyword = searchKey.getText().toString();
                    getProductSearchResult();
                    handled = true;
                }
                return handled;
            }
        });
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads the plain list from the first row, even after a search,
                // because getServerData clears keyword.
                startIndex = 0;
                marketAdapter.notifyDataSetChanged();
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isRequestData) {
                    // Moves past the rows already kept. A full page returns COMMON_PAGESIZE rows
                    // but its last row is dropped, so with a page size of 10 the first request
                    // keeps rows 0-8 and the next request starts at 9, fetching the dropped row
                    // again.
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
                    // No more pages: the spinner that pull-up started is closed after a one-second
                    // delay, and no request is sent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listlv.onRefreshComplete();
                        }
                    }, 1000);
                }
            }
        });
        listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                Intent intent = new Intent(MymarketActivity.this, MarketDetailActivity.class);
                // Uses position - 1 because the list's header row takes position 0.
                intent.putExtra("id", list.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void init() {

        initChooseParams();

        searchKey = (EditText) this.findViewById(R.id.searchKeyET);
        imageView = (ImageView) this.findViewById(R.id.imageView);
        nogoods = (TextView) this.findViewById(R.id.nogoods);
        listlv = (PullToRefreshListView) this.findViewById(R.id.listlv);
        marketAdapter = new MarketAdapter(MymarketActivity.this, list, baseLoginUser);
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(marketAdapter);
        initChooseParams();
    }

    /**
     * Resets the shared static filters and the instance sort order to their defaults: empty
     * category and level maps, a price range of 0 to 10000, on-sale state and time order.
     */
    private void initChooseParams() {
        categoryIdsMap.clear();
        levelsMap.clear();
        startPrice = 0;
        endPrice = 10000;
        state = Constants.TRADE_STATE.ONSELL;
        orderType = Constants.MARKET_ORDER.TIME;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the first page of the plain list, which replaces any
        // search results shown.
        startIndex = 0;
        getServerData();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        initChooseParams();
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    private void getServerData(){
        RequestParams params = new RequestParams();
        // The list is no longer of a search's results.
        keyword = null;
        params.put("startIndex", startIndex);
        params.put("pageSize", Constants.COMMON_PAGESIZE);

        //排序
        params.put("orderType", 4);
        // readLoginUser() is called again for each field. The user id and token are sent only when
        // a user is logged in.
        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("userId", MyApp.getInstance().readLoginUser().getId());
            params.put("token", MyApp.getInstance().readLoginUser().getToken());
        }

        ManGoHttpClient.post(Constants.ServerURL.mymarketlist, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        com.alibaba.fastjson.JSONObject result= com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                        // When success is false, the server's info text is shown and the list is
                        // left as it was.
                        if (!result.getBoolean("success")) {
                            Toast.makeText(MymarketActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            nogoods.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            List<Trade> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Trade.class);
                            // The list is cleared only after a successful first-page reply, so a
                            // failed refresh keeps the old rows on screen.
                            if (startIndex == 0) {
                                list.clear();
                            }
                            if (oLists == null
                                    || oLists.size() == 0) {
                                // An empty first page shows the no-goods text and image, while an
                                // empty later page only shows a toast. In both cases paging stops.
                                if (startIndex == 0) {
                                    nogoods.setVisibility(View.VISIBLE);
                                    imageView.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(MymarketActivity.this, "木有数据了~",
                                            Toast.LENGTH_SHORT).show();
                                }
                                isRequestData = false;

                            } else {
                                // A short page is the last one and is kept whole. A full page
                                // keeps all but its last row, which the next pull-up fetches
                                // first. With a page size of 10, a reply of 10 rows keeps 9 and
                                // allows another page, while a reply of 7 rows keeps all 7 and
                                // stops.
                                if (oLists.size() < Constants.COMMON_PAGESIZE) {
                                    list.addAll(oLists);
                                    isRequestData = false;
                                } else {
                                    oLists.remove(oLists.size()-1);
                                    list.addAll(oLists);
                                    isRequestData = true;
                                }
                            }
                            changeData();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // A failure only stops the spinner and shows a toast; list and
                        // isRequestData keep their previous values.
                        listlv.onRefreshComplete();
                        Toast.makeText(MymarketActivity.this,
								"获取商品失败", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        listlv.onRefreshComplete();
                        Toast.makeText(MymarketActivity.this,
								"获取商品失败，请检查网络", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    /**
     * Searches with the searched keyword and current orderType from startIndex (the first row for a
     * new search), with the same paging rules as getServerData.
     */
    private void getProductSearchResult(){
        RequestParams params = new RequestParams();
        params.put("startIndex", startIndex);
        params.put("pageSize", Constants.COMMON_PAGESIZE);
        params.put("keyword", keyword);
        params.put("orderType", orderType);
        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("userId", MyApp.getInstance().readLoginUser().getId());
            params.put("token", MyApp.getInstance().readLoginUser().getToken());
        }
        ManGoHttpClient.post(Constants.ServerURL.mymarketlist, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        com.alibaba.fastjson.JSONObject result= com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                        if (!result.getBoolean("success")) {
                            Toast.makeText(MymarketActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
                        } else {
                            // Unlike getServerData, this reply toggles only the no-goods text; the
                            // image keeps whatever visibility it already had.
                            nogoods.setVisibility(View.GONE);
                            List<Trade> oLists =com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Trade.class);

                            // A new search starts at 0 and replaces the list; its later pages append.
                            if (startIndex == 0) {
                                list.clear();
                            }
                            if (oLists == null
                                    || oLists.size() == 0) {
                                if (startIndex == 0) {
                                    nogoods.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(MymarketActivity.this, "木有数据了~",
                                            Toast.LENGTH_SHORT).show();
                                }
                                isRequestData = false;

                            } else {
                                // Same paging rule as getServerData: a full page drops its last
                                // row and leaves isRequestData true, and a short page ends paging.
                                if (oLists.size() < Constants.COMMON_PAGESIZE) {
                                    list.addAll(oLists);
                                    isRequestData = false;
                                } else {
                                    oLists.remove(oLists.size()-1);
                                    list.addAll(oLists);
                                    isRequestData = true;
                                }
                            }
                            changeData();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        listlv.onRefreshComplete();
                        Toast.makeText(MymarketActivity.this, "获取商品失败",
                                Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        listlv.onRefreshComplete();
                        Toast.makeText(MymarketActivity.this,
								"获取商品失败，请检查网络", Toast.LENGTH_SHORT).show();
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                    }
                });
    }

    /**
     * Pushes list to the adapter and closes the spinner; the success branches of both loaders end
     * here.
     */
    private void changeData() {
        marketAdapter.setData(list);
        marketAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();

    }

}
