/*
 * Shows the amount due and offers two payment paths. Both paths end in notifyPaid, which posts a
 * trade-success notice to the server and closes the screen once the server accepts it. The Alipay
 * path builds an order string from the intent's billId, money and billStr and pays with it
 * directly. The WeChat path first asks the server for a prepaid order for billId and passes that
 * order's fields to the WeChat API. The money, bill id and bill text come only from the starting
 * intent and are read once in init.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.WXPayApi;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.network.ManGoHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.Map;

/**
 * 选择支付方式：支付宝或微信支付
 */
@SuppressLint("ShowToast")
public class ChoosePayActivity extends BaseActivity implements View.OnClickListener {
	private TextView payMoneyTv;
	private LinearLayout aliPayLL, weiXinPayLL;
	// 金额、账单id(或合并支付的订单号)、账单类型
	private String money, billId, billStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_pay);
		init();
		bind();
	}

	private void init() {
		money = getIntent().getStringExtra("money");
		billId = getIntent().getStringExtra("billId");
		billStr = getIntent().getStringExtra("billStr");
		payMoneyTv = (TextView) findViewById(R.id.PayMoneyTv);
		aliPayLL = (LinearLayout) findViewById(R.id.AliPayLL);
		weiXinPayLL = (LinearLayout) findViewById(R.id.WeiXinPayLL);
		// money is shown as given in the intent, with the currency sign added in front; no
		// formatting or check is applied.
		payMoneyTv.setText("￥" + money);
	}

	private void bind() {
		aliPayLL.setOnClickListener(this);
		weiXinPayLL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.AliPayLL) {
			aliPay();
		} else if (v.getId() == R.id.WeiXinPayLL) {
			weChatPay();
		}
	}

	private void aliPay() {
		// For example, billId 12, money 30.00 and billStr 物业费 give
		// out_trade_no=12&total_amount=30.00&subject=物业费.
		String orderInfo = "out_trade_no=" + billId + "&total_amount=" + money + "&subject=" + billStr;
		Map<String, String> result = new PayTask(this).payV2(orderInfo, true);
		// 9000 为支付成功，其余均未支付
		if ("9000".equals(result.get("resultStatus"))) {
			// The paid notice reuses the same billId and money that went into the order string.
			notifyPaid(billId, money);
		} else {
			Toast.makeText(this, "支付未完成，账单未支付", Toast.LENGTH_SHORT).show();
		}
	}

	private void weChatPay() {
		// The WeChat path needs a logged-in user, because its server request carries the user id
		// and token.
		if (baseLoginUser == null) {
			Toast.makeText(this, "请先登录~", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		params.put("billId", billId);
		ManGoHttpClient.post(Constants.ServerURL.weChatPay, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!json.getBoolean("success")) {
					Toast.makeText(ChoosePayActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
					return;
				}
				// 把服务端生成的预支付订单交给微信
				int code = new WXPayApi(ChoosePayActivity.this, json.getString("appid")).pay(json.getString("partnerid"),
						json.getString("prepayid"), json.getString("noncestr"), json.getString("timestamp"),
						json.getString("package"), json.getString("sign"));
				// Any code other than ERR_OK leaves the bill unpaid and only shows a toast.
				if (code == WXPayApi.ERR_OK) {
					// Here the notice uses the order number and total from the server's reply, not
					// the intent's billId and money.
					notifyPaid(json.getString("outTradeNo"), json.getString("totalPrice"));
				} else {
					Toast.makeText(ChoosePayActivity.this, "支付未完成，账单未支付", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(ChoosePayActivity.this, "获取微信订单失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(ChoosePayActivity.this, "获取微信订单失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * 支付成功后把支付结果通知服务端，服务端将账单改为已支付
	 */
	private void notifyPaid(String outTradeNo, String totalAmount) {
		RequestParams params = new RequestParams();
		params.put("out_trade_no", outTradeNo);
		// The status is fixed at TRADE_SUCCESS, and this method is only reached after one of the
		// pay paths reported success.
		params.put("trade_status", "TRADE_SUCCESS");
		params.put("total_amount", totalAmount);
		ManGoHttpClient.post(Constants.ServerURL.ALIPAY_NOTIFY, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!json.getBoolean("success")) {
					Toast.makeText(ChoosePayActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ChoosePayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// The screen closes only when the server accepts the notice; on any failure it
					// stays open with a toast.
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(ChoosePayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(ChoosePayActivity.this, "支付失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
}
