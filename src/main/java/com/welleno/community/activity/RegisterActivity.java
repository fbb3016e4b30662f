/*
 * Drives phone-number sign-up: the user first requests an SMS verification code, then submits
 * phone, password and code in one request. getTestCode and goRegister both check the phone with
 * isValidPhone, and both use the inherited dialog field, which each request shows and each of its
 * callbacks dismisses. A countdown timer locks the code button for sixty seconds after each send.
 * A successful registration stores the returned user, attaches the push client id when one is
 * known, and replaces this screen with PersonalEditActivity.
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

import org.apache.http.Header;
import org.doubango.imsdroid.Engine;
import org.doubango.imsdroid.NativeService;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.json.JSONObject;

/**
 * 注册界面
 */
@SuppressLint("ShowToast")
public class RegisterActivity extends BaseActivity {
	/**
	 * Input fields read when the code request or the registration is sent; the phone is trimmed
	 * before use, but the password and code are not.
	 */
	private EditText phone,testcode,password; 
	private Button testbtn,registerbtn;
	
	private Button goLogin;
	/**
	 * Stays null until registerBroadCast creates and registers it, which is why onDestroy checks
	 * it before unregistering.
	 */
	private BroadcastReceiver mBroadCastRecv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// init must run first because the click handlers and the timer use the views it looks up.
		init();
		bind();
		fillData();
	}
	private void init() {
		phone=(EditText) findViewById(R.id.phone);
		testcode=(EditText) findViewById(R.id.testcode);
		password=(EditText) findViewById(R.id.password);
		testbtn=(Button) findViewById(R.id.testbtn);
		registerbtn=(Button) findViewById(R.id.registerbtn);
	}
	private void bind() {
		
	}
	private void fillData() {
		
	}

	/**
	 * Starts LoginActivity without finishing this activity, so pressing back returns here.
	 */
	public void goLogin(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	/**
	 * Counts down 60000 ms with a tick every 1000 ms; a tick with 42350 ms left shows "重新发送 42s"
	 * because integer division drops the remainder.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			testbtn.setText("重新发送 " + millisUntilFinished / 1000 + "s");
		}
		
		@Override
		public void onFinish() {
			// Re-enables the button that getTestCode disabled and resets its label once the sixty
			// seconds are over.
			testbtn.setEnabled(true);
			testbtn.setText("验证");
		}
	};
	
	/**
	 * Requests an SMS code for the entered phone; an invalid number returns before the button is
	 * disabled or the timer is started, so the button stays usable.
	 */
	public void getTestCode(View view) {
		String phoneStr=phone.getText().toString().trim();
		if(!isValidPhone(phoneStr)) return ;
		// The button is disabled and the countdown started before the request goes out, so taps
		// during the window cannot send again; only onFinish re-enables it, whatever the request's
		// outcome.
		testbtn.setEnabled(false);
		timer.start();
		RequestParams params=new RequestParams();
		// The signature is the MD5 of the query-style string phone=<number>&appKey=<key>, and the
		// phone is also sent unhashed beside it.
		String ss = "phone=" + phoneStr + "&appKey=" + "YOUR_APP_KEY";
		String sign = MD5Util.md5(ss);
		Log.e("RegisterDebug", "sign==" + sign);
		params.put("sign", sign);
		params.put("phone", phoneStr);
		params.put("type", 0);
		dialog=ProgressDialog.show(this, null, "正在发送...");
		ManGoHttpClient.post(Constants.ServerURL.sendtestcode, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dialog.dismiss();
				// The response is re-parsed with fastjson to read its fields; a false success
				// shows the server's info text, while a true success shows nothing and leaves the
				// countdown running.
				com.alibaba.fastjson.JSONObject json=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if(!json.getBoolean("success")){
					Toast.makeText(RegisterActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				}
			}
			// There are two failure overloads because the library calls the one that matches
			// whether the error body parsed as JSON; both dismiss the dialog and show the same
			// message.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	/**
	 * Validation runs in this order: the phone with isValidPhone, then a non-empty password and
	 * code, then a password of at least 6 characters. For example, "abc12" (5 characters) is
	 * rejected with a toast, while "abc123" passes. Each failed check returns before the dialog is
	 * shown.
	 */
	public void goRegister(View view) {
		setSoftInput(false);
		// The params are created before validation but are filled and posted only once every check
		// passes.
		RequestParams params=new RequestParams();
		String phoneStr=phone.getText().toString().trim();
		if(!isValidPhone(phoneStr)) return ;
		String passwordStr=password.getText().toString();
		String testcodeStr=testcode.getText().toString();
		if(isNullInfo(passwordStr, "密码不能为空")) return;
		if(isNullInfo(testcodeStr, "验证码不能为空")) return;
		if(passwordStr.length()<6){
			Toast.makeText(this, "密码最低6位", Toast.LENGTH_SHORT).show();
			return ;
		}
		params.put("phone", phoneStr);
		params.put("password", passwordStr);
		params.put("authCode", testcodeStr);
		dialog=ProgressDialog.show(this, null, "正在注册,请稍后...");
		ManGoHttpClient.post(Constants.ServerURL.register, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dialog.dismiss();
				com.alibaba.fastjson.JSONObject json=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// On success the server's "user" object is mapped to User. If a push client id is
				// known, it is registered for that user and copied onto the object before
				// saveUserInfo, so the stored user carries it.
				if(!json.getBoolean("success")){
					Toast.makeText(RegisterActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
					User user=json.getObject("user", User.class);
					if(!Constants.CLIENT_ID.isEmpty()){
						MyApp.getInstance().updatePushToken(user.getId(), user.getToken(), Constants.CLIENT_ID);
						user.setPushToken(Constants.CLIENT_ID);
					}
					MyApp.getInstance().saveUserInfo(user);
					// The extra type=1 goes to PersonalEditActivity, and finish takes registration
					// off the back stack.
					Intent intent=new Intent(RegisterActivity.this,PersonalEditActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the call runs only when registerBroadCast has set the field.
		if (mBroadCastRecv != null) {
			unregisterReceiver(mBroadCastRecv);
		}
		super.onDestroy();
	}
	// 跳转页面
	private void connectedAndFinish() {
		MyApp.getInstance().connectSip();
		startActivity(new Intent(this, PersonalEditActivity.class));
		// 关闭当前页面
		finish();
	}
	// 注册sip广播
	private void registerBroadCast(){
		mBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if(NativeService.ACTION_STATE_EVENT.equals(action)){
					 if(intent.getBooleanExtra("started", false)){
					 	startActivity(new Intent(RegisterActivity.this, PersonalEditActivity.class));
						((Engine)Engine.getInstance()).getConfigurationService().putBoolean(NgnConfigurationEntry.GENERAL_AUTOSTART, true);
						// 跳转界面
						connectedAndFinish();
					 }
				}
			}
		};
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NativeService.ACTION_STATE_EVENT);
		this.registerReceiver(mBroadCastRecv, intentFilter);
	}

}
