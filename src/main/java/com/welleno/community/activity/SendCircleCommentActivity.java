/*
 * Posts a comment on the item identified by referId from the launching intent, optionally as a
 * reply to another comment. The send button calls publishComment, which reads the emoji-aware
 * content, rejects empty input, and posts it with the logged-in user's id and token. Success
 * closes the screen; a failure keeps it open with the text still in place.
 */
package com.welleno.community.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.EmojiEditText;
import com.welleno.util.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 跟发评论
 */
public class SendCircleCommentActivity extends BaseActivity implements View.OnClickListener{
	private EmojiEditText contentEdit;
	private Button sendbtn;
	private String replyInfo;
	/**
	 * replyId and referId default to 0 when the intent lacks them; a replyId of 0 means no reply
	 * target is sent.
	 */
	private int replyId,type,referId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comment);
		init();
		bind();
		fillData();
	}
	private void init() {
		contentEdit=(EmojiEditText) findViewById(R.id.contentEdit);
		sendbtn=(Button) findViewById(R.id.sendbtn);
		replyInfo=getIntent().getStringExtra("replyInfo");
		replyId=getIntent().getIntExtra("replyId", 0);
		referId=getIntent().getIntExtra("referId", 0);
	}
	private void bind() {
		sendbtn.setOnClickListener(this);
	}
	private void fillData() {
		// The reply hint replaces the layout's hint only when replyInfo has non-blank text; a null
		// or whitespace-only extra keeps the default.
		if(StringUtils.isNotBlank(replyInfo))
		contentEdit.setHint(replyInfo);
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.sendbtn:
			publishComment();
			break;
		}
	}
	
	public void publishComment() {
		RequestParams params=new RequestParams();
		// The content comes from getEmojiContent, and isNullInfo returns early, before the dialog
		// is shown, when it is empty.
		String content=contentEdit.getEmojiContent();
		if(isNullInfo(content, "内容不能为空")) return;
		params.put("content", content);
		params.put("referId", referId);
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		// replyId is added only when it is non-zero, so a top-level comment leaves the field out
		// entirely.
		if(replyId!=0){
			params.put("replyId", replyId);
		}
		dialog=ProgressDialog.show(this, null, "发送中...");
		ManGoHttpClient.post(Constants.ServerURL.publishComment, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				dialog.dismiss();
				com.alibaba.fastjson.JSONObject json=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// A true success finishes the activity; a false one shows the server's info text
				// and keeps the screen open so the user can retry.
				if(!json.getBoolean("success")){
					Toast.makeText(SendCircleCommentActivity.this, json.getString("info"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(SendCircleCommentActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(SendCircleCommentActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			// This overload runs when the error body parsed as JSON, and its message blames the
			// network; both overloads dismiss the dialog first.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				Toast.makeText(SendCircleCommentActivity.this, "发布失败，网络问题", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

}
