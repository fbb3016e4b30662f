/*
 * Copies the client id from the push SDK's client-id broadcast into the static
 * Constants.CLIENT_ID.
 */
package com.welleno.community.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushConsts;
import com.welleno.community.constant.Constants;

/**
 * 个推消息接收：保存个推分配的clientid，登录、注册、找回密码后作为推送token上传
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the client-id action is handled; any other action leaves CLIENT_ID unchanged.
		if (intent.getIntExtra("action", 0) == PushConsts.GET_CLIENTID) {
			Constants.CLIENT_ID = intent.getStringExtra("clientid");
		}
	}
}
