/*
 * Lists the user's unpaid bills with pull-to-refresh paging and a button to pay them all together.
 * Each page request asks for COMMON_PAGESIZE rows. A full page keeps all but its last row, so that
 * row only signals that a next page exists, and the next offset starts on it. The list, startIndex
 * and isRequestData are shared by the refresh listeners and the response handlers. The pay button
 * sends every loaded bill id and opens ChoosePayActivity with the total and trade number the
 * server returns.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.BillAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Bill;
import com.welleno.network.ManGoHttpClient;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BillActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The same list is given to BillAdapter and is cleared and refilled by the page responses.
     */
    private List<Bill> list=new ArrayList<Bill>();
    private TextView moneytv;
    private Button goPayAll;
    private PullToRefreshListView listlv;
    private BillAdapter billAdapter;
    private TextView nocontent;
    /**
     * True when the last page came back full, meaning more rows may follow; only a successful
     * response changes it.
     */
    private boolean isRequestData = true;
    /**
     * Row offset sent to the server; moves in steps of COMMON_PAGESIZE - 1.
     */
    private int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        init();
        bind();

    }

    @Override
    protected void onResume() {
        super.onResume();
        startIndex=0;
        list.clear();
        fillData();
    }

    private void fillData() {
        getServerData();
    }

    private void init() {
        nocontent=(TextView)findViewById(R.id.nocontent);
        goPayAll=(Button)findViewById(R.id.goPayAll);
        listlv=(PullToRefreshListView)findViewById(R.id.listlv);
        moneytv=(TextView)findViewById(R.id.moneytv);
        billAdapter=new BillAdapter(this,list);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        listlv.setMode(PullToRefreshBase.Mode.BOTH);
        listlv.setAdapter(billAdapter);
    }

    private void bind() {
        goPayAll.setOnClickListener(this);
        listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The old rows stay until a successful answer clears them at offset 0.
                startIndex = 0;
                listlv.setRefreshing(true);
                getServerData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (isRequestData) {
                    // 每页最后一条只用来判断是否还有下一页
                    startIndex = startIndex + Constants.COMMON_PAGESIZE - 1;
                    listlv.setRefreshing(true);
                    getServerData();
                } else {
                    // No further pages: no request is sent, and the pull-up indicator is ended
                    // after 1000 ms.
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
    public void onClick(View v) {
        if(v.getId()==R.id.goPayAll){
            // An empty list stops here, which also keeps billIds non-empty for the substring
            // below.
            if(list.size()==0){
                Toast.makeText(BillActivity.this, "您还没有待支付的账单~", Toast.LENGTH_SHORT).show();
            }else{
                RequestParams params = new RequestParams();
                if(baseLoginUser==null){
                    Toast.makeText(BillActivity.this, "请先登录~", Toast.LENGTH_SHORT).show();
                }else{
                    String billIds="";
                    String billStr="";
                    for(Bill bill:list){
                        // Joins every loaded bill, not only the visible ones. For example, ids 3
                        // and 7 give "3,7,".
                        billIds=billIds+bill.getId()+",";
                        billStr=billStr+bill.getTypeStr()+",";
                    }
                    // A final copy so the anonymous handler can pass it on.
                    final String billStrList=billStr;
                    params.put("userId", baseLoginUser.getId());
                    params.put("token",baseLoginUser.getToken());
                    // Drops the trailing comma, so "3,7," is sent as "3,7".
                    params.put("billIds", billIds.substring(0,billIds.length()-1));
                    ManGoHttpClient.post(Constants.ServerURL.billAllPay, params, new JsonHttpResponseHandler(){

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                            if(!result.getBoolean("success")){
                                Toast.makeText(BillActivity.this,result.getString("info"), Toast.LENGTH_SHORT).show();
                            }else{
                                Intent intent=new Intent(BillActivity.this,ChoosePayActivity.class);
                                // The server's totalPrice and outTradeNo are passed on as "money"
                                // and "billId".
                                intent.putExtra("money", result.getString("totalPrice"));
                                intent.putExtra("billId",result.getString("outTradeNo"));
                                intent.putExtra("billStr", billStrList);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // 正常情况下返回值是Json，响应的json格式才能解析成功
                            Toast.makeText(BillActivity.this,"合并支付失败", Toast.LENGTH_SHORT).show();
                            super.onFailure(statusCode, headers, responseString, throwable);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            Toast.makeText(BillActivity.this,"合并支付失败，请检查网络", Toast.LENGTH_SHORT).show();
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                        }
                    });
                }
            }
        }
    }

    @SuppressLint("ShowToast")
    public void getServerData(){
        RequestParams params = new RequestParams();
        // Without a stored user no request is made and the list is left as it is.
        if(baseLoginUser==null){
            Toast.makeText(BillActivity.this, "请先登录~", Toast.LENGTH_SHORT).show();
        }else{
            params.put("userId", baseLoginUser.getId());
            params.put("token",baseLoginUser.getToken());
            params.put("startIndex",startIndex);
            params.put("pageSize",Constants.COMMON_PAGESIZE);
            ManGoHttpClient.post(Constants.ServerURL.billList, params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                    if(!result.getBoolean("success")){
                        Toast.makeText(BillActivity.this,result.getString("info"), Toast.LENGTH_SHORT).show();
                        // Undoes the pull-up advance so the next pull-up asks for the same page
                        // again, for example 9 back to 0. At offset 0 nothing changes.
                        if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                        listlv.onRefreshComplete();
                    }else{
                        nocontent.setVisibility(View.GONE);
                        // The rows come from the "list" field; a missing field gives null, which
                        // is handled below.
                        List<Bill> oLists = com.alibaba.fastjson.JSONObject.parseArray(result.getString("list"), Bill.class);
                        // Only the first page replaces the list and updates the total from
                        // "sumNum".
                        if(startIndex==0){
                            list.clear();
                            moneytv.setText(result.getString("sumNum"));
                        }
                        // No rows at offset 0 shows the empty view; no rows later only tells the
                        // user. Either way, further pull-ups stop requesting.
                        if (oLists == null || oLists.size() == 0) {
                            if (startIndex == 0) {
                                nocontent.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(BillActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
                            }
                            isRequestData = false;

                        } else {
                            // Fewer rows than the page size means this is the last page, so every
                            // row is kept.
                            if (oLists.size() < Constants.COMMON_PAGESIZE) {
                                list.addAll(oLists);
                                isRequestData = false;
                            } else {
                                // The extra row of a full page is dropped; it returns as the first
                                // row of the next page.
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
                    // 正常情况下返回值是Json，响应的json格式才能解析成功
                    Toast.makeText(BillActivity.this,"获取账单失败", Toast.LENGTH_SHORT).show();
                    // Same rollback as on a refused answer, so a failed pull-up can be retried at
                    // the same offset.
                    if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                    listlv.onRefreshComplete();
                    super.onFailure(statusCode, headers, responseString, throwable);

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(BillActivity.this,"获取账单失败，请检查网络", Toast.LENGTH_SHORT).show();
                    if (startIndex > 0) startIndex -= (Constants.COMMON_PAGESIZE - 1);
                    listlv.onRefreshComplete();
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    /**
     * Ends the refresh indicator after a successful response. On failure or when success is false,
     * the handlers end it themselves.
     */
    private void changeData() {
        // Runs only after a successful answer, after the list has been updated.
        billAdapter.setData(list);
        billAdapter.notifyDataSetChanged();
        listlv.onRefreshComplete();
    }

}
