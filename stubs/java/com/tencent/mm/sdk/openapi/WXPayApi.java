// Stand-in for the WeChat Pay app SDK (hands a prepay order to WeChat): a billing service, so it pays nothing unless a test says so.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXPayApi {
	public static final int ERR_OK = 0;
	public static final int ERR_COMM = -1;
	public static final int ERR_USER_CANCEL = -2;
	private static boolean paid;

	/** Only tests call this: whether the payments handed over from now on go through. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public WXPayApi(Context context, String appId) {
	}

	/** Answers WeChat's result code for the prepay order: ERR_OK when paid, ERR_USER_CANCEL (not paid) otherwise, ERR_COMM without an order. */
	public int pay(String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign) {
		if (prepayId == null || prepayId.isEmpty()) return ERR_COMM;
		return paid ? ERR_OK : ERR_USER_CANCEL;
	}
}
