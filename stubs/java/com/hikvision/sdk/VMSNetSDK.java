// Stand-in for Hikvision's VMSNetSDK (video platform client): it contacts nothing. A login with an address,
// a user and a password succeeds, and the logged-in account sees a small set of cameras named after it.
package com.hikvision.sdk;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.hikvision.sdk.net.bean.LoginData;
import com.hikvision.sdk.net.business.OnVMSNetSDKBusiness;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.util.ArrayList;
import java.util.List;

public class VMSNetSDK {
	private static final String[] CAMERA_PLACES = {"大门", "停车场", "电梯厅", "周界"};
	private static VMSNetSDK instance;
	private OnVMSNetSDKBusiness business;
	private LoginData loginData;
	private String loginAddr;

	public static void init(Application application) {
	}

	public static synchronized VMSNetSDK getInstance() {
		if (instance == null) {
			instance = new VMSNetSDK();
		}
		return instance;
	}

	public void setOnVMSNetSDKBusiness(OnVMSNetSDKBusiness business) {
		this.business = business;
	}

	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
	}

	/** Reports loading, then onSuccess with the LoginData, or onFailure when a credential is empty. */
	public void login(String url, String userName, String password, String macAddress) {
		if (business != null) {
			business.loading();
		}
		loginData = null;
		loginAddr = null;
		// Only an empty field fails here, unlike the real platform, which checks the credentials
		// themselves.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			if (business != null) {
				business.onFailure();
			}
			return;
		}
		loginData = new LoginData();
		loginData.setUserID(userName);
		loginAddr = url;
		if (business != null) {
			business.onSuccess(loginData);
		}
	}

	/** Ends the login; false when nobody was logged in. */
	public boolean logout() {
		boolean loggedIn = loginData != null;
		loginData = null;
		loginAddr = null;
		return loggedIn;
	}

	/** The cameras of the logged-in account, named after the platform's host; null before a login. */
	public List<String> getCameraList() {
		if (loginData == null) {
			return null;
		}
		String host = Uri.parse(loginAddr).getHost();
		List<String> cameras = new ArrayList<String>();
		for (String place : CAMERA_PLACES) {
			cameras.add((host == null ? loginAddr : host) + " " + place);
		}
		return cameras;
	}
}
