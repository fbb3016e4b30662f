/*
 * Shows the details of one parcel pickup. The parcel id comes from the launching intent and is
 * posted, with the stored login user's id and token, to the express detail endpoint. The labelled
 * text views are then filled from the returned record. Control runs onCreate → init → fillData →
 * getServerData. putData runs later, from the asynchronous success callback. Views must therefore
 * be bound before the request is sent.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.PickupInfo;
import com.welleno.network.ManGoHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 取件详情Activity
 *
 */
public class PickupDetailActivity extends BaseActivity {

    /**
     * Replaced in init by the intent extra "id". It stays 0 when the extra is absent, and that 0
     * is still sent as expressId.
     */
    private Integer id = 0;//快递ID

    /**
     * Assigned only from a response whose "success" flag is true. putData does nothing while it is
     * null.
     */
    private PickupInfo pickupInfo;

    private TextView expressNumTv;//快递单号
    private TextView expressAddrTv;//快递网点
    private TextView expressComTv;//快递公司
    private TextView expressPeoTv;//快递员
    private TextView castTimeTV;//投件时间
    private TextView stateTv;//当前状态
    private TextView timeTv;//状态时间
    private TextView passwordTv;//取件密码
    private TextView phoneTv;//手机号码
    private TextView birdname;//鸟箱名称
    private TextView birdNumTv;//鸟箱编号
    private TextView latticeNumTv;//格式编号
    private TextView latticeSizeTv;//格子尺寸

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before fillData, because the request's callback writes into the views that
        // init looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_detail);
        init();
        fillData();
    }

    private void init() {
        id = this.getIntent().getIntExtra("id", 0);

        expressNumTv = (TextView) this.findViewById(R.id.expressNumTv);
        expressAddrTv = (TextView) this.findViewById(R.id.expressAddrTv);
        expressComTv = (TextView) this.findViewById(R.id.expressComTv);
        expressPeoTv = (TextView) this.findViewById(R.id.expressPeoTv);
        castTimeTV = (TextView) this.findViewById(R.id.castTimeTV);
        stateTv = (TextView) this.findViewById(R.id.stateTv);
        timeTv = (TextView) this.findViewById(R.id.timeTv);
        // The field passwordTv is bound to the view R.id.passTv.
        passwordTv = (TextView) this.findViewById(R.id.passTv);
        phoneTv = (TextView) this.findViewById(R.id.phoneTv);
        birdname = (TextView) this.findViewById(R.id.birdname);
        birdNumTv = (TextView) this.findViewById(R.id.birdNumTv);
        latticeNumTv = (TextView) this.findViewById(R.id.latticeNumTv);
        latticeSizeTv = (TextView) this.findViewById(R.id.latticeSizeTv);
    }

    private void fillData() {
        // Starts the load only. The views keep their layout text until the response arrives.
        getServerData();
    }

    @SuppressLint("ShowToast")
    public void getServerData() {
        //创建提交参数
        RequestParams params = new RequestParams();
        // expressId is always sent. userId and token are added only when readLoginUser returns a
        // user.
        params.put("expressId", id);
        if (MyApp.getInstance().readLoginUser() != null) {
            params.put("userId", MyApp.getInstance().readLoginUser().getId());
            //获取用户Token值
            params.put("token", MyApp.getInstance().readLoginUser().getToken());
        }
        ManGoHttpClient.post(Constants.ServerURL.expressDetail, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The org.json response is re-serialised and parsed with fastjson, so that "data"
                // can be bound directly to PickupInfo.
                com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
                boolean success = object.getBoolean("success");
                // When "success" is false, the server's "info" text is shown as a toast and the
                // views are left untouched.
                if (!success) {
                    Toast.makeText(PickupDetailActivity.this, object.getString("info"),Toast.LENGTH_SHORT).show();
                } else {
                    pickupInfo = object.getObject("data", PickupInfo.class);
                    putData();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload handles a failure with a plain string body. The overload below
                // handles one with a JSON error body. Both toast a message and then defer to the
                // superclass.
                Toast.makeText(PickupDetailActivity.this, "获取鸟箱失败",Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(PickupDetailActivity.this, "获取鸟箱失败，请检查网络",Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void putData() {
        if (pickupInfo != null) {
            // Each line is a fixed label plus a getter value. Through string concatenation, a null
            // value prints as "null".
            expressNumTv.setText("快递单号：" + pickupInfo.getExpressNumber());
            expressAddrTv.setText("快递网点：" + pickupInfo.getClientName());
            expressComTv.setText("快递公司：" + pickupInfo.getCompanyName());
            expressPeoTv.setText("快递员：" + pickupInfo.getCourierName());
            castTimeTV.setText("投件时间：" + pickupInfo.getDeliveryTime());
            //取件密码
            passwordTv.setText("取件密码：" + pickupInfo.getRetrievalCode());
            //收件人手机号
            phoneTv.setText("用户手机：" + pickupInfo.getReceiverMobile());
            //鸟箱信息
            birdname.setText("鸟箱名称：" + pickupInfo.getBoxName());
            birdNumTv.setText("鸟箱编号：" + pickupInfo.getBoxNumber());
            latticeNumTv.setText("格式编号：" + pickupInfo.getCellCode());
            latticeSizeTv.setText("格子尺寸：" + pickupInfo.getCellSize());

            // Status codes map to a label and a colour. 1 delivered, 3 picked up and 5 retrieved
            // by courier are blue (#67BBFA). 2 overdue and 4 overdue-returned are red (#FF6868).
            // For example, status 2 with happend time T shows 逾期 in red and "已于T逾期". Any other
            // code leaves stateTv and timeTv unchanged.
            if (pickupInfo.getStatus() == 1) {
                stateTv.setText(Html.fromHtml("<font color='#67BBFA'>已投件</font>"));
                timeTv.setText("已于" + pickupInfo.getHappendTime() + "投件");
            }
            if (pickupInfo.getStatus() == 2) {
                stateTv.setText(Html.fromHtml("<font color='#FF6868'>逾期</font>"));
                timeTv.setText("已于" + pickupInfo.getHappendTime() + "逾期");
            }
            if (pickupInfo.getStatus() == 3) {
                stateTv.setText(Html.fromHtml("<font color='#67BBFA'>已取</font>"));
                timeTv.setText("已于" + pickupInfo.getHappendTime() + "取件");
            }
            if (pickupInfo.getStatus() == 4) {
                stateTv.setText(Html.fromHtml("<font color='#FF6868'>逾期退回</font>"));
                timeTv.setText("已于" + pickupInfo.getHappendTime() + "逾期退回");
            }
            if (pickupInfo.getStatus() == 5) {
                stateTv.setText(Html.fromHtml("<font color='#67BBFA'>快递员取回</font>"));
                timeTv.setText("已于" + pickupInfo.getHappendTime() + "快递员取回");
            }
        }
    }


}
