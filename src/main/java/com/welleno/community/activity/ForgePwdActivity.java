/*
 * Resets a forgotten password by phone number in two steps: first it requests a verification code
 * for the number, then it posts the new password together with that code. Both handlers take a
 * View, so they serve as click callbacks from the layout. The code request locks its button for
 * sixty seconds through a countdown timer. A successful reset logs the user in: the returned user
 * is stored, given the push client id when one exists, and then either sent straight to the main
 * screen or, if it has a SIP account, first connected to the calling engine. If the engine is not
 * running yet, a broadcast receiver waits for its start event and is unregistered in onDestroy.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.MD5Util;
import com.welleno.util.StringUtils;

import org.apache.http.Header;
import org.doubango.imsdroid.Engine;
import org.doubango.imsdroid.NativeService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.json.JSONObject;

/*----------------------------------
 * 功能说明：找回密码
 *----------------------------------*/
@SuppressLint("ShowToast")
public class ForgePwdActivity extends BaseActivity {
	private EditText phone;
	private EditText password;
	private EditText testcode;
	private Button testbtn;
	private Button registerbtn;

	/**
	 * Non-null only while waiting for the engine start broadcast; onDestroy relies on that to
	 * unregister it once.
	 */
	private BroadcastReceiver mBroadCastRecv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		init();
		bind();
		fillData();
	}

	private void init() {
		phone = (EditText) findViewById(R.id.phone);
		testcode = (EditText) findViewById(R.id.testcode);
		password = (EditText) findViewById(R.id.password);
		testbtn = (Button) findViewById(R.id.testbtn);
		registerbtn = (Button) findViewById(R.id.registerbtn);
	}

	private void bind() {
	}

	private void fillData() {
	}

	/**
	 * Runs for 60 s with a tick each second. With 59400 ms left the label reads 重新发送 59s, because
	 * the integer division drops the fraction.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			testbtn.setText("重新发送 " + millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			// Only the finish re-enables the button, so it stays locked for the full minute even
			// when the request fails.
			testbtn.setEnabled(true);
			testbtn.setText("验证");
		}
	};

	public void getTestCode(View view) {
		String userPhone = phone.getText().toString().trim();
		if (isValidPhone(userPhone)) { // 手机号是否正确
			// The button is locked and the timer started before the request is sent, so repeated
			// taps cannot send a second request during the countdown.
			testbtn.setEnabled(false);
			timer.start();
			RequestParams params = new RequestParams();
			// The signature is an MD5 of this exact string, phone first and then the app key, so
			// any change in order or spelling changes the sign.
			String ss = "phone=" + userPhone + "&appKey="
					+ "YOUR_APP_KEY";
			String sign = MD5Util.md5(ss);
			Log.e("devlog", "sign==" + sign);
			params.put("sign", sign);
			params.put("phone", userPhone);
			params.put("type", 1);
			// dialog is the base class field, and every callback path below dismisses it.
			dialog = ProgressDialog.show(this, null, "正在发送...");
			ManGoHttpClient.post(Constants.ServerURL.sendtestcode, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// A successful send shows no message; only a refusal from the server
							// shows its info text.
							dialog.dismiss();
							com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject
									.parseObject(response.toString());
							if (!jsonObj.getBoolean("success")) {
								Toast.makeText(ForgePwdActivity.this,
										jsonObj.getString("info"),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							dialog.dismiss();
							Toast.makeText(ForgePwdActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							dialog.dismiss();
							Toast.makeText(ForgePwdActivity.this, "发送失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}
	}

	public void goFind(View view) {  
		final RequestParams registerParams = new RequestParams(); 
		final String userPhone = phone.getText().toString().trim();
		if(isValidPhone(userPhone)){   // 手机号是否正确
			String pwdStr = password.getText().toString();
			String testcodeStr = testcode.getText().toString();
			// A true result from isNullInfo ends the method before any request. Checks run in the
			// order phone, password, code and then length, so only the first problem is reported.
			if(isNullInfo(pwdStr, "密码不能为空")){
				return;
			}
			if(isNullInfo(testcodeStr, "验证码不能为空")){
				return;
			}
			// The length counts the untrimmed text, so "abcde " with a trailing space has length 6
			// and passes.
			if(pwdStr.length()<6){            // 密码至少6位
				Toast.makeText(this, "密码最低6位", Toast.LENGTH_SHORT).show();
				return;
			}
			registerParams.put("phone", userPhone);
			registerParams.put("newPassword", pwdStr);
			registerParams.put("code", testcodeStr);
			dialog = ProgressDialog.show(this, null, "正在找回,请稍后...");
			ManGoHttpClient.post(Constants.ServerURL.findpwd, registerParams,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							dialog.dismiss();
							com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject
									.parseObject(response.toString());
							if (!jsonObj.getBoolean("success")) {
								Toast.makeText(ForgePwdActivity.this, jsonObj.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ForgePwdActivity.this, "找回成功", Toast.LENGTH_SHORT)
										.show();
								// Replaces the logged-in user with the one in the response, which
								// carries the id and token that the following calls use.
								baseLoginUser = jsonObj.getObject("user",
										User.class);
								// The push client id is attached only when it is non-empty.
								// setPushToken after the server update makes the saved copy carry
								// it too.
								if (!Constants.CLIENT_ID.isEmpty()) {
									MyApp.getInstance().updatePushToken(
											baseLoginUser.getId(),
											baseLoginUser.getToken(),
											Constants.CLIENT_ID);
									baseLoginUser
											.setPushToken(Constants.CLIENT_ID);
								}
								// Saved before sipLink, whose initParams is passed this same user.
								MyApp.getInstance().saveUserInfo(baseLoginUser);
								// A blank SIP account skips the engine and goes straight to the
								// main screen.
								if (StringUtils.isNotBlank(baseLoginUser.getSipact())) {
									sipLink();
								} else {
									startActivity(new Intent(ForgePwdActivity.this,
											MainActivity.class));
									finish();
								}
							} 
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							dialog.dismiss();
							Toast.makeText(ForgePwdActivity.this, "找回失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers,
									responseString, throwable);
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable,
								JSONObject errorResponse) {
							dialog.dismiss();
							Toast.makeText(ForgePwdActivity.this, "找回失败",
									Toast.LENGTH_SHORT).show();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws for a receiver that is not registered, so the null check and
		// the reset keep this to a single call.
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		super.onDestroy();
	}

	// 连接sip的账号
	private void sipLink() {
		MyApp.getInstance().initParams(baseLoginUser);
		// Connects at once if the engine already runs; otherwise it defers the connection until
		// the engine's start broadcast arrives.
		if (Engine.getInstance().isStarted()) {
			connectedAndFinish();
		} else {
			registerBroadCast();
		}

	}

	private void connectedAndFinish() {
		// The finish call here leads to onDestroy, which unregisters the receiver when this path
		// was reached from the broadcast.
		MyApp.getInstance().connectSip();
		startActivity(new Intent(ForgePwdActivity.this, MainActivity.class));
		finish();
	}

	private void registerBroadCast() {
		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// 引擎启动完成后进入主页
				if (NativeService.ACTION_STATE_EVENT.equals(action)) {
					// A missing extra counts as not started, so only a real start event goes on.
					// Autostart is stored as on before connecting.
					if (intent.getBooleanExtra("started", false)) {
						((Engine) Engine.getInstance())
								.getConfigurationService().putBoolean(
										NgnConfigurationEntry.GENERAL_AUTOSTART,
										true);
						connectedAndFinish();
					}
				}
			}
		};
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NativeService.ACTION_STATE_EVENT);
		// Registered at runtime, so nothing listens until sipLink reaches this branch.
		registerReceiver(mBroadCastRecv, intentFilter);
	}
}
