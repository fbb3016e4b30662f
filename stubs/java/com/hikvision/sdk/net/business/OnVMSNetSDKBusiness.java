// Stand-in for Hikvision's OnVMSNetSDKBusiness (video platform callback): VMSNetSDK answers through it.
package com.hikvision.sdk.net.business;

public abstract class OnVMSNetSDKBusiness {
	public void onFailure() {
	}

	public void onSuccess(Object data) {
	}

	public void loading() {
	}
}
