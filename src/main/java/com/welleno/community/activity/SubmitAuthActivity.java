/*
 * Collects a house-room authentication request: the user picks a room and a relationship to the
 * owner, enters a phone number and an SMS code, and the form is posted to the server. The room
 * selection arrives through the public static name and id fields. init clears them and fillData
 * shows them on every resume. The relationship comes back through onActivityResult. getTestCode
 * asks for the code and starts a 60-second countdown on the code button, and submitVerify checks
 * the inputs in a fixed order before posting. The launch extra "type" decides whether the skip
 * link is shown and whether MainActivity opens after a successful submit.
 */
package com.welleno.community.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.CommonObj;
import com.welleno.community.pojo.UserRoomItem;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.DateUtils;
import com.welleno.util.MD5Util;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 提交认证信息
 */
public class SubmitAuthActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout chooseHouse, chooseRelative;
	private Button submitbtn;
	private EditText phone, testcode;
	private TextView gettest, housetv, relativetv,jumptv;
	/**
	 * Shared room selection. This class only resets these fields in init, so any non-zero values
	 * that fillData reads are written by code outside this class.
	 */
	public static String cityAreaNameStr, areaNameStr, buildingNameStr, roomNameStr;// 城市区域名称，小区名称，楼宇名称，房号
	public static int cityId, areaId, buildingId, roomId;
	private CommonObj obj;
	/**
	 * Set from the index of the chosen CommonObj. It stays -1 until a relationship is picked, and
	 * submitVerify refuses to post while it is -1.
	 */
	private int relative = -1;// -1 未选择，0 业主
	/**
	 * Read once from the launch extra in init, defaulting to 0. A value of 1 also makes a
	 * successful submit open MainActivity.
	 */
	private int type;// 0 无任何跳转，1跳转到首页
	public static final int REQUEST_CODE_CHOOSE_RELATIVE = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled choice keeps the previous relationship value and label.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CHOOSE_RELATIVE:
				// The chooser returns its selection under "commonObj". Its text labels the row,
				// and its index becomes the relationship value sent to the server.
				obj = (CommonObj) data.getSerializableExtra("commonObj");
				relativetv.setText(obj.getStr());
				relative = obj.getIndex();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again after returning from the room picker, so the label picks up static fields
		// that were set while this screen was in the background.
		fillData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_auth);
		init();
		bind();
	}

	private void init() {
		jumptv=(TextView) findViewById(R.id.jumptv);
		chooseHouse = (RelativeLayout) findViewById(R.id.chooseHouse);
		chooseRelative = (RelativeLayout) findViewById(R.id.chooseRelative);
		housetv = (TextView) findViewById(R.id.housetv);
		relativetv = (TextView) findViewById(R.id.relativetv);
		submitbtn = (Button) findViewById(R.id.submitbtn);
		phone = (EditText) findViewById(R.id.phone);
		testcode = (EditText) findViewById(R.id.testcode);
		gettest = (TextView) findViewById(R.id.gettest);

		// Clears any selection left in the static fields by an earlier instance of this screen, so
		// a new form starts with no room.
		cityAreaNameStr = "";
		areaNameStr = "";
		buildingNameStr = "";
		roomNameStr = "";
		cityId = 0;
		areaId = 0;
		buildingId = 0;
		roomId = 0;
		relative = -1;
		
		type=getIntent().getIntExtra("type", 0);
		
		if(type==1){
			jumptv.setVisibility(View.VISIBLE);
		}
	}

	private void bind() {
		chooseHouse.setOnClickListener(this);
		chooseRelative.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
		jumptv.setOnClickListener(this);
	}

	/**
	 * 填充界面基础数据
	 */
	private void fillData() {
		// A roomId of 0 means no room has been chosen, and the label keeps its layout text.
		if (SubmitAuthActivity.roomId != 0) {
			housetv.setText(SubmitAuthActivity.cityAreaNameStr + " " + SubmitAuthActivity.areaNameStr + " "
					+ SubmitAuthActivity.buildingNameStr + " " + SubmitAuthActivity.roomNameStr);
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		if (v.getId() == R.id.chooseHouse) {
			intent = new Intent(SubmitAuthActivity.this, ChooseCityAreaActivity.class);
			// Started without a result request. The chosen room comes back through the static
			// fields, not through onActivityResult.
			startActivity(intent);
		} else if (v.getId() == R.id.chooseRelative) {
			startActivityForResult(new Intent(SubmitAuthActivity.this, ChooseActivity.class).putExtra("type", Constants.CHOOSE_TYPE.RELATIVE),
					REQUEST_CODE_CHOOSE_RELATIVE);
		} else if (v.getId() == R.id.submitbtn) {
			submitVerify();
		}  else if (v.getId() == R.id.jumptv) {
			startActivity(new Intent(this,MainActivity.class));
			finish();
		} 
	}

	/**
	 * 提交认证
	 */
	public void submitVerify() {
		RequestParams params = new RequestParams();
		String phoneStr = phone.getText().toString().trim();
		String testcodeStr = testcode.getText().toString().trim();
		// The checks run in this order: phone, code, relationship, owner match, room. The first
		// failure stops the submit and nothing is posted. isNullInfo and isZeroInfo receive the
		// message for their case, and the request goes ahead only when they return false.
		if(isValidPhone(phoneStr)){
			if(!isNullInfo(testcodeStr, "验证码不能为空")){
				if (relative == -1) {
					Toast.makeText(this, "请选择与业主关系", Toast.LENGTH_SHORT).show();
				} else if (relative == Constants.FAMILY_RELATIVE.OWENER && !phoneStr.equals(baseLoginUser.getPhone())) {
					Toast.makeText(this, "只有业主账号登录才能认证业主房产", Toast.LENGTH_SHORT).show();
				} else {
					if(!isZeroInfo(roomId, "请选择房号")){
						params.put("phone", phoneStr);
						params.put("authCode", testcodeStr);
						params.put("phone", phoneStr);
						params.put("areaId", areaId);
						params.put("roomId", roomId);
						params.put("relative", relative);
						params.put("userId", baseLoginUser.getId());
						params.put("token", baseLoginUser.getToken());

						// The dialog is dismissed in onSuccess and in both onFailure overloads,
						// one for a text body and one for a JSON body.
						dialog = ProgressDialog.show(this, null, "正在提交,请稍后...");
						ManGoHttpClient.post(Constants.ServerURL.submitverify, params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								dialog.dismiss();
								// The response is re-parsed with fastjson so that getBoolean can
								// read "success". When it is false, the server's "info" text is
								// shown and the form stays open.
								com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject
										.parseObject(response.toString());
								boolean success = result.getBoolean("success");
								if (!success) {
									Toast.makeText(SubmitAuthActivity.this, result.getString("info"), Toast.LENGTH_SHORT)
											.show();
								} else {
									// isDefaultAuth only chooses between the approved message and
									// the wait-for-review message. Both paths return the same
									// result and close the screen.
									boolean isDefaultAuth=result.getBoolean("isDefaultAuth");
									if(isDefaultAuth){
										Toast.makeText(SubmitAuthActivity.this, "认证通过", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(SubmitAuthActivity.this, "提交成功，请等待管理员审核", Toast.LENGTH_SHORT).show();
									}
									// Builds the item handed back to the caller, using id 0, the
									// static names and today's date formatted as yyyy-MM-dd.
									UserRoomItem userRoomItem = new UserRoomItem(0, cityAreaNameStr, areaNameStr,
											buildingNameStr, roomNameStr,
											DateUtils.DateToString(new Date(), "yyyy-MM-dd"));
									setResult(RESULT_OK, new Intent().putExtra("userRoomItem", userRoomItem));
									// With type 1 the user is sent on to the main screen. In every
									// case this screen then closes.
									if(type==1){
										startActivity(new Intent(SubmitAuthActivity.this,MainActivity.class));
									}
									finish();
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								dialog.dismiss();
								Toast.makeText(SubmitAuthActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
								super.onFailure(statusCode, headers, responseString, throwable);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								dialog.dismiss();
								Toast.makeText(SubmitAuthActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
								super.onFailure(statusCode, headers, throwable, errorResponse);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	public void getTestCode(View v) {
		// Takes a View so it can serve as a click handler; it is not registered in bind(). A
		// request is sent only when the phone passes isValidPhone.
		String phoneStr = phone.getText().toString().trim();
		if(isValidPhone(phoneStr)){
			RequestParams params = new RequestParams();
			String str = "phone=" + phoneStr + "&appKey=YOUR_APP_KEY";
			// The sign is the MD5 of the "phone=...&appKey=..." text, so the phone inside the
			// signed text must match the "phone" parameter.
			String sign = MD5Util.md5(str);
			params.put("sign", sign);
			params.put("phone", phoneStr);
			// Also sends roomId, which is still 0 if no room has been picked yet.
			params.put("type", 2);
			params.put("roomId", roomId);

			dialog = ProgressDialog.show(this, null, "正在发送...");
			ManGoHttpClient.post(Constants.ServerURL.sendtestcode, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					dialog.dismiss();
					com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
							.toString());
					boolean success = result.getBoolean("success");
					if (!success) {
						Toast.makeText(SubmitAuthActivity.this, result.getString("info"), Toast.LENGTH_SHORT).show();
					} else {
						// The button stays disabled until the timer's onFinish runs. A failed send
						// never disables it, so the user can try again at once.
						timer.start();
						gettest.setEnabled(false);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					dialog.dismiss();
					Toast.makeText(SubmitAuthActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					Toast.makeText(SubmitAuthActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
		}
	}

	/**
	 * Counts down 60 seconds in 1-second ticks. onTick shows the whole seconds left, so 45,000 ms
	 * remaining shows "45s". onFinish enables the button again.
	 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			gettest.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			gettest.setEnabled(true);
			gettest.setText("验证");
		}
	};

}
