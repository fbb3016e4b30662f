// Stand-in for Hikvision's LoginData (video platform login result).
package com.hikvision.sdk.net.bean;

public class LoginData {
	private String userID;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
