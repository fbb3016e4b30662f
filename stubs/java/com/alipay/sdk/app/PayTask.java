// Stand-in for Alipay's app payment SDK (PayTask): a billing service, so it pays nothing unless a test says so.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static boolean paid;

	/** Only tests call this: whether the payments handed over from now on go through. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public PayTask(Activity activity) {
	}

	/** Answers Alipay's result: resultStatus 9000 when paid, 6001 (not paid) otherwise, 4001 for an empty order. */
	public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		// Only resultStatus is set here, while Alipay's payV2 also answers memo and result.
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", orderInfo == null || orderInfo.isEmpty() ? "4001" : paid ? "9000" : "6001");
		return result;
	}
}
