/*
 * Lets the user write a comment, or a reply when a reply id is passed, and post it to the server.
 * onCreate reads the views and intent extras in init, shows any reply text as the input hint in
 * fillData, and wires the send button to publishComment. That method checks the text and posts it
 * with the login user's id and token while a progress dialog shows. It closes the screen on
 * success and otherwise toasts the server's info or a failure message.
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

public class SendCommentActivity extends BaseActivity implements View.OnClickListener{

	private EmojiEditText contentEdit;
	private Button sendbtn;
	/**评论回复信息*/
	private String replyInfo;
	/**类型*/
	private int type;
	/**关联对象ID*/
	private int referId;
	/**被回复的评论ID*/
	private int replyId;
	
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
		contentEdit.setMinHeight(getVmHeight());
		sendbtn=(Button) findViewById(R.id.sendbtn);
		
		// Missing extras fall back to null for replyInfo and to 0 for the three numbers.
		replyInfo = getIntent().getStringExtra("replyInfo");
		replyId = getIntent().getIntExtra("replyId", 0);
		referId = getIntent().getIntExtra("referId", 0);
		type=getIntent().getIntExtra("type", 0);
	}

	private void bind() {
		sendbtn.setOnClickListener(this);
	}

	private void fillData() {
		// A blank or null reply text leaves the layout's own hint in place.
		if(StringUtils.isNotBlank(replyInfo)){
			contentEdit.setHint(replyInfo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendbtn:
			
			publishComment();
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 发布评论
	 */
	public void publishComment() {
		
		RequestParams params = new RequestParams();
		String content = contentEdit.getEmojiContent();
		// Posting goes ahead only when isNullInfo returns false for the text; the message is
		// passed along for the empty case.
		if (!isNullInfo(content,"内容不能为空")) {
			// The limit is checked on the UTF-16 length: 99 characters pass, while exactly 100 is
			// already refused.
			if(content.length()>=100){
				Toast.makeText(SendCommentActivity.this, "字数不能超过100字", Toast.LENGTH_SHORT).show();
				return ;
			}
			params.put("content", content);
			params.put("referId", referId);
			params.put("userId", baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
			params.put("type", type);
			// A replyId of 0, the default when the extra is absent, marks a plain comment, so the
			// field is sent only for replies.
			if(replyId != 0){
				params.put("replyId", replyId);
			}
			// The dialog field is shared with the base class; each of the three callbacks below
			// dismisses it, so it closes whatever the outcome.
			dialog = ProgressDialog.show(this, null, "发送中...");
			ManGoHttpClient.post(Constants.ServerURL.publishComment, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					dialog.dismiss();
					// The loopj JSON object is turned back into text and parsed with fastjson; its
					// success flag picks between showing the server's info and closing the screen.
					com.alibaba.fastjson.JSONObject jsonData=com.alibaba.fastjson.JSONObject.parseObject(response.toString());

					boolean success=jsonData.getBoolean("success");
					if(!success){
						Toast.makeText(SendCommentActivity.this, jsonData.getString("info"), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(SendCommentActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				// This overload receives failures whose body could not be parsed as JSON; the
				// JSONObject overload below gets JSON bodies and failures with no body, such as
				// connection errors.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					dialog.dismiss();
					Toast.makeText(SendCommentActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, responseString, throwable);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					dialog.dismiss();
					Toast.makeText(SendCommentActivity.this, "发布失败，网络问题", Toast.LENGTH_SHORT).show();
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			});
			
		}
	}
}
