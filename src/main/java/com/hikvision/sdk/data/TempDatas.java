package com.hikvision.sdk.data;

import com.hikvision.sdk.net.bean.LoginData;

/**
 * Holds the video platform login for the screens that come after it: the login result and the
 * address it was made to.
 */
public class TempDatas {
	private static TempDatas ins;
	private LoginData loginData;
	private String loginAddr;

	/**
	 * Created on the first call and shared for the whole process; the lock covers creation only,
	 * not the setters.
	 */
	public static synchronized TempDatas getIns() {
		if (ins == null) {
			ins = new TempDatas();
		}
		return ins;
	}

	/**
	 * Null until a login on ResourceListActivity succeeds.
	 */
	public LoginData getLoginData() {
		return loginData;
	}

	public void setLoginData(LoginData loginData) {
		this.loginData = loginData;
	}

	public String getLoginAddr() {
		return loginAddr;
	}

	public void setLoginAddr(String loginAddr) {
		this.loginAddr = loginAddr;
	}
}
