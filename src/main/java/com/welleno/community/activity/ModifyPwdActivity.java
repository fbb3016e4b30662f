/*
 * Collects the old password, the new password and its confirmation from three fields, checks them
 * on the device, and then posts them with the logged-in user's id and token to the password-change
 * endpoint. modifyPwd takes a View, which is the shape of a click handler. It runs every check
 * before any request is built. A progress dialog, held in the inherited dialog field, stays up
 * while the request runs and is closed in each callback. The screen finishes only when the server
 * reports success.
 */
package com.welleno.community.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.network.ManGoHttpClient;

import org.apache.http.Header;

public class ModifyPwdActivity extends BaseActivity  {
	
	private EditText oldPwd;
	private EditText newPwd;
	private EditText reNewPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);

		init();
	}
	
	/**
	 * 初始化页面控件
	 */
	private void init() {
		oldPwd=(EditText)findViewById(R.id.oldPwd);
		newPwd=(EditText)findViewById(R.id.newPwd);
		reNewPwd=(EditText)findViewById(R.id.reNewPwd);
	}
	
	
	public void  modifyPwd(View v){
		RequestParams params=new RequestParams();
		// Values are trimmed, so "  abc123  " is checked and sent as "abc123". The length rule
		// below also counts only the trimmed text.
		final String oldPwdStr=oldPwd.getText().toString().trim();
		final String newPwdStr=newPwd.getText().toString().trim();
		String reNewPwdStr=reNewPwd.getText().toString().trim();
		// A true result from the inherited isNullInfo ends the method before any request is built,
		// with its message as the reason.
		if(isNullInfo(oldPwdStr,"旧密码不能为空"))return;
		if(isNullInfo(newPwdStr,"新密码不能为空"))return;
		// Matching is checked before length, so entering "abc" and "abd" reports the mismatch and
		// not the 6-character minimum. Entering " 12345 " twice fails the length rule, because
		// trimming leaves 5 characters.
		if(!reNewPwdStr.equals(newPwdStr)){
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}else if(newPwdStr.length()<6){
			Toast.makeText(this, "密码最低6位", Toast.LENGTH_SHORT).show();
			return;
		}else{
			params.put("oldPassword", oldPwdStr);
			params.put("newPassword", newPwdStr);
			params.put("userId", baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
			
			// Each of the three callbacks below dismisses this dialog.
			dialog=ProgressDialog.show(this, null,"请稍等...");
			ManGoHttpClient.post(Constants.ServerURL.modifyPwd,
					params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					dialog.dismiss();
					com.alibaba.fastjson.JSONObject json=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					// The server's success flag decides the outcome. When it is false, the
					// server's info text is shown and the screen stays open so the user can try
					// again.
					if(!json.getBoolean("success")){
						Toast.makeText(ModifyPwdActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();		
					}else{
						Toast.makeText(ModifyPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				@Override
				public void onFailure(int statusCode,
						Header[] headers, String responseString,
						Throwable throwable) {
					// The two onFailure overloads cover an error body that is not JSON and one
					// that is JSON or absent. Both close the dialog and show the same message.
					dialog.dismiss();
					Toast.makeText(ModifyPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString,
							throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, org.json.JSONObject errorResponse) {
					dialog.dismiss();
					Toast.makeText(ModifyPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}
			});
		}
		
	}
	
}
