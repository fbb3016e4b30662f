/*
 * Lets the logged-in user edit nickname, real name, QQ and email, prefilled from the inherited
 * baseLoginUser, and posts the changes to the modifyInfo endpoint. onCreate runs init, bind and
 * fillData in that order, because views must be looked up before listeners are attached and text
 * is filled. Tapping the finish view hides the keyboard and calls saveInfo. saveInfo validates the
 * form locally and sends nothing when a check fails. A successful response copies the submitted
 * values into baseLoginUser, persists it through MyApp and closes the screen, and it opens
 * SubmitAuthActivity when the launching intent carried type 1.
 */
package com.welleno.community.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.RegValidateUtil;
import com.welleno.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonalEditActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText niceName,realName,qq,email;
	private TextView finishtv,registerTime;
	/**
	 * Launch mode read from the "type" extra. It is 0 when the extra is absent, and only 1 changes
	 * what happens after a successful save.
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_edit);
		
		init();
		bind();
		fillData();
	}

	private void init(){
		finishtv = (TextView)findViewById(R.id.finishtv);
		registerTime = (TextView)findViewById(R.id.registerTime);
		
		niceName = (EditText)findViewById(R.id.niceName);
		realName  = (EditText)findViewById(R.id.realName);
		qq = (EditText)findViewById(R.id.qq);
		email  = (EditText)findViewById(R.id.email);
		
		type = getIntent().getIntExtra("type", 0);
		
	}
	
	private void bind(){
		finishtv.setOnClickListener(this);
		//昵称得到焦点时，如果它的值是以默认前缀开头就清空
		niceName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					String name = niceName.getText().toString();
					// Only a leading match clears the field; a nickname that contains the prefix
					// elsewhere is kept as typed.
					if(name.startsWith("唐巢")){
						niceName.setText("");
					}
				}
			}
		});
		
		// Giving real name the initial focus keeps the nickname field from gaining focus as the
		// screen opens, which would fire the clearing listener above before the user touches it.
		realName.requestFocus();
	}
	
	private void fillData(){
		// The register time is display only; saveInfo never reads it or sends it back.
		niceName.setText(baseLoginUser.getName());
		realName.setText(baseLoginUser.getRealName());
		qq.setText(baseLoginUser.getQq());
		email.setText(baseLoginUser.getEmail());
		registerTime.setText(baseLoginUser.getCreatetime());
				
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.finishtv){
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// With no focused view there is no keyboard to close.
			if (this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			saveInfo();
		}
		
	}
	
	/**
	 * Checks run in a fixed order: empty nickname, email format, QQ format, then nickname length.
	 * Each failure shows a toast and stops without a request. A blank QQ or email skips its format
	 * check and is sent as an empty string.
	 */
	private void saveInfo(){
		final RequestParams params = new RequestParams();
		
		// 校验昵称
		final String niceNameStr = niceName.getText().toString().trim();
		if (niceNameStr.isEmpty()) {
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// 校验邮箱和QQ
		final String qqStr = qq.getText().toString().trim();
		final String emailStr = email.getText().toString().trim();
		if (StringUtils.isNotBlank(emailStr)) {
			if (!RegValidateUtil.isEmail(emailStr)) {
				Toast.makeText(this, "邮箱格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if (StringUtils.isNotBlank(qqStr)) {
			if (!RegValidateUtil.isQQ(qqStr)) {
				Toast.makeText(this, "QQ格式不对", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		final String realNameStr = realName.getText().toString().trim();
		// Length is counted in Java chars after trimming. A 13-character nickname is refused here
		// with a toast and no request, while 12 passes.
		if(niceNameStr.length()>12){
			Toast.makeText(this, "昵称不能超过12个字符", Toast.LENGTH_SHORT).show();
		}else{
			params.put("name", niceNameStr);
			params.put("realName", realNameStr);
			params.put("qq", qqStr);
			params.put("email", emailStr);
			// Session token and user id come from baseLoginUser, not from the form.
			params.put("token", baseLoginUser.getToken());
			params.put("userId", baseLoginUser.getId());
			//发送请求，进行个人信息修改
			dialog = ProgressDialog.show(this, null, "正在保存...");
			
			// The callback writes the captured final strings into baseLoginUser, not the current
			// EditText contents, so only the values that were actually sent are stored.
			ManGoHttpClient.post(Constants.ServerURL.modifyInfo, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// The dialog is dismissed before parsing, so it closes on both success and a
					// server-reported failure.
					dialog.dismiss();
					com.alibaba.fastjson.JSONObject mapValue = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					if(mapValue.getBoolean("success")){
						Toast.makeText(PersonalEditActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
						
						baseLoginUser.setQq(qqStr);
						baseLoginUser.setEmail(emailStr);
						baseLoginUser.setRealName(realNameStr);
						baseLoginUser.setName(niceNameStr);
						
						// Persisting through MyApp right after updating the in-memory user keeps
						// the stored copy equal to what the server accepted.
						MyApp.getInstance().saveUserInfo(baseLoginUser);
						finish();
						// With type 1 the flow continues to SubmitAuthActivity and passes the same
						// type on.
						if(type==1){
							Intent intent = new Intent(PersonalEditActivity.this,SubmitAuthActivity.class);
							intent.putExtra("type", type);
							startActivity(intent);
							finish();
						}
					}else{
						// A server-reported failure shows the server's "info" text and leaves the
						// form open for correction.
						Toast.makeText(PersonalEditActivity.this, mapValue.getString("info"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Both onFailure overloads do the same thing: they close the progress dialog
					// and show one generic failure message.
					dialog.dismiss();
					Toast.makeText(PersonalEditActivity.this, "修改个人信息失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}
				
				@Override
		        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					Toast.makeText(PersonalEditActivity.this, "修改个人信息失败", Toast.LENGTH_SHORT).show();
		            super.onFailure(statusCode, headers, throwable, errorResponse);
		        }
			});
		}
		
	}
}
