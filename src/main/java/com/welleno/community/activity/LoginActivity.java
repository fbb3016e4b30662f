/*
 * Logs the user in with phone and password, stores the user that comes back, then either opens
 * MainActivity or first starts the SIP link for users with a SIP account. The SIP path sets the
 * user's parameters on the app. It connects at once if the engine has already started, or
 * otherwise waits for the engine's started broadcast through a receiver that onDestroy
 * unregisters. When a push client id is known, it is sent to the server and set on the user before
 * the user is saved.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.User;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.StringUtils;

import org.apache.http.Header;
import org.doubango.imsdroid.Engine;
import org.doubango.imsdroid.NativeService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.json.JSONObject;

/**
 * 登录界面
 */
@SuppressLint("ShowToast")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText phone, password;
	private Button loginBtn;
	private TextView registertv, forgetpwd;

	private BroadcastReceiver mBroadCastRecv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		bind();
		fillData();
	}

	private void init() {
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registertv = (TextView) findViewById(R.id.registertv);
		forgetpwd = (TextView) findViewById(R.id.forgetpwd);
	}

	private void bind() {
		loginBtn.setOnClickListener(this);
		registertv.setOnClickListener(this);
		forgetpwd.setOnClickListener(this);
	}

	private void fillData() {
		// 退出登录时带回的手机号
		String phoneStr = getIntent().getStringExtra("phone");
		if (StringUtils.isNotBlank(phoneStr)) {
			phone.setText(phoneStr);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loginBtn) {
			goLogin();
		} else if (v.getId() == R.id.registertv) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (v.getId() == R.id.forgetpwd) {
			startActivity(new Intent(this, ForgePwdActivity.class));
		}
	}

	private void goLogin() {
		setSoftInput(false);
		String phoneStr = phone.getText().toString().trim();
		// Each check returns early on bad input. The phone is trimmed, but the password is sent as
		// typed, so spaces in it count.
		if (!isValidPhone(phoneStr)) return;
		String passwordStr = password.getText().toString();
		if (isNullInfo(passwordStr, "密码不能为空")) return;
		RequestParams params = new RequestParams();
		params.put("phone", phoneStr);
		params.put("password", passwordStr);
		// dialog is the BaseActivity field, and every callback below dismisses it.
		dialog = ProgressDialog.show(this, null, "正在登录,请稍后...");
		ManGoHttpClient.post(Constants.ServerURL.login, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog is closed before parsing, so it closes on both success and server
				// refusal.
				dialog.dismiss();
				com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!json.getBoolean("success")) {
					Toast.makeText(LoginActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					baseLoginUser = json.getObject("user", User.class);
					// An empty client id skips the push update; the id is only checked for
					// emptiness, so it must not be null here.
					if (!Constants.CLIENT_ID.isEmpty()) {
						MyApp.getInstance().updatePushToken(baseLoginUser.getId(), baseLoginUser.getToken(), Constants.CLIENT_ID);
						baseLoginUser.setPushToken(Constants.CLIENT_ID);
					}
					// The user is saved after the push token is set on it, so the saved copy
					// includes the token.
					MyApp.getInstance().saveUserInfo(baseLoginUser);
					// 有SIP账号的用户先连接SIP再进入主页
					if (StringUtils.isNotBlank(baseLoginUser.getSipact())) {
						sipLink();
					} else {
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						finish();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败,请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A receiver exists only on the path that waits for the engine, so a direct login has
		// nothing to unregister.
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		super.onDestroy();
	}

	// 连接sip的账号
	private void sipLink() {
		// initParams runs before connectSip on both paths, whether the engine is already started
		// or not.
		MyApp.getInstance().initParams(baseLoginUser);
		if (Engine.getInstance().isStarted()) {
			connectedAndFinish();
		} else {
			registerBroadCast();
		}
	}

	private void connectedAndFinish() {
		MyApp.getInstance().connectSip();
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		finish();
	}

	// 引擎启动完成后连接SIP并进入主页
	private void registerBroadCast() {
		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a state event whose started extra is true goes on to connect. Other state
				// events are ignored, and the receiver stays registered until onDestroy.
				if (NativeService.ACTION_STATE_EVENT.equals(intent.getAction())
						&& intent.getBooleanExtra("started", false)) {
					((Engine) Engine.getInstance()).getConfigurationService().putBoolean(
							NgnConfigurationEntry.GENERAL_AUTOSTART, true);
					// The autostart setting is stored before connecting, and finishing here leads
					// to onDestroy, which removes this receiver.
					connectedAndFinish();
				}
			}
		};
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NativeService.ACTION_STATE_EVENT);
		registerReceiver(mBroadCastRecv, intentFilter);
	}
}
