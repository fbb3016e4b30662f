/*
 * Shows one bill passed in through intent extras and lets the user start paying it. init copies
 * the extras into fields and finds the views, and onResume fills the views from those fields. The
 * pay button posts the bill id with the user's id and token to the ALIPAY_BILLPAY endpoint. Only
 * when the server answers success does it open ChoosePayActivity with the amount, bill id and type
 * text, and then close this screen.
 */
package com.welleno.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.network.ManGoHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class PayDetailActivity extends BaseActivity {
	private String areaName;
	private String billContent;
	private String buildingnames;
	private String remarks;
	private String endtime;
	private String createtime;
	private String money;
	private String typeStr;// 缴费类型
	private String userName;
	private ImageView headImg;
	private TextView pricetv;
	private TextView payType;
	private TextView payName;
	private TextView communityNmae;
	private TextView buildingName;
	private TextView number;
	private TextView startTime;
	private TextView endTime;
	private TextView remark;
	private TextView goPay;
	private TextView paid;
	/**
	 * Bill type, compared with the Constants.PAY_TYPE values to choose the header image.
	 */
	private int payty;
	/**
	 * 0 means unpaid; any other value marks the bill as paid and hides the pay button.
	 */
	private int state;
	private int id;// 订单ID
	private int doorNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_details);
		init();
		bind();
	}

	private void bind() {
		goPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				RequestParams requestParams = new RequestParams();
				// baseLoginUser comes from BaseActivity and must be set, since its id and token
				// are read here.
				requestParams.put("userId", baseLoginUser.getId());
				requestParams.put("token", baseLoginUser.getToken());
				// The id is sent as text, and the same string goes on as billId to
				// ChoosePayActivity.
				requestParams.put("billId", id + "");
				ManGoHttpClient.post(Constants.ServerURL.ALIPAY_BILLPAY,
						requestParams, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject
										.parseObject(response.toString());
								if (!jsonObject.getBoolean("success")) {
									Toast.makeText(PayDetailActivity.this,
											jsonObject.getString("info"), Toast.LENGTH_SHORT)
											.show();
									return;
								}
								Intent it = new Intent(PayDetailActivity.this,
										ChoosePayActivity.class);
								it.putExtra("money", money + "");
								it.putExtra("billId", id + "");
								it.putExtra("billStr", typeStr);
								startActivity(it);
								// Finishing here removes the detail screen from the back stack, so
								// Back from the payment choice does not return to it.
								finish();

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								Toast.makeText(PayDetailActivity.this, "支付失败", Toast.LENGTH_SHORT)
										.show();
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								Toast.makeText(PayDetailActivity.this,
										"支付失败，请检查网络", Toast.LENGTH_SHORT).show();
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
							}
						});
			}
		});
	}

	private void init() {
		areaName = getIntent().getStringExtra("areaName");
		billContent = getIntent().getStringExtra("billContent");
		buildingnames = getIntent().getStringExtra("buildingName");
		// A missing int extra falls back to the field's current value, which is 0 at this point.
		id = getIntent().getIntExtra("id", id);
		doorNum = getIntent().getIntExtra("doorNum", doorNum);
		endtime = getIntent().getStringExtra("endtime");
		state = getIntent().getIntExtra("state", 0);
		money = getIntent().getStringExtra("money");
		payty = getIntent().getIntExtra("payType", payty);
		createtime = getIntent().getStringExtra("createtime");
		remarks = getIntent().getStringExtra("remark");
		typeStr = getIntent().getStringExtra("typeStr");
		userName = getIntent().getStringExtra("userName");

		headImg = (ImageView) findViewById(R.id.headImg);
		pricetv = (TextView) findViewById(R.id.pricetv);
		payType = (TextView) findViewById(R.id.payType);
		payName = (TextView) findViewById(R.id.payName);
		communityNmae = (TextView) findViewById(R.id.communityNmae);
		buildingName = (TextView) findViewById(R.id.buildingName);
		number = (TextView) findViewById(R.id.number);
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		remark = (TextView) findViewById(R.id.remark);
		goPay = (TextView) findViewById(R.id.goPay);
		paid = (TextView) findViewById(R.id.paid);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Filling in onResume redraws the same extras each time the screen comes back to the
		// front.
		fillData();
	}

	private void fillData() {
		// money is a String extra, so a missing extra shows the text "null".
		pricetv.setText(money + "");
		// Only the header image depends on the type; the type line reads endtime and then typeStr
		// in every branch.
		if (payty == Constants.PAY_TYPE.PROPERTY) {
			headImg.setImageResource(R.drawable.wyf_03);
			payType.setText(endtime + " " + typeStr);
		} else if (payty == Constants.PAY_TYPE.STOP_CAR) {
			headImg.setImageResource(R.drawable.tc11_17);
			payType.setText(endtime + " " + typeStr);
		} else {
			headImg.setImageResource(R.drawable.sf_03);
			payType.setText(endtime + " " + typeStr);
		}
		if (state == 0) {
			paid.setText("未支付");
		} else {
			paid.setText("已支付");
			goPay.setVisibility(View.GONE);
		}
		payName.setText(userName);
		communityNmae.setText(areaName);
		buildingName.setText(buildingnames);
		number.setText(doorNum + "");
		startTime.setText(createtime);
		endTime.setText(endtime);
		remark.setText(remarks);
	}

}
