package com.welleno.community.pojo;

/**
 * A praise entry: the user's nullable id, name, picture, and the time as text.
 */
public class Praise {

	/**
	 * userId is an Integer, so a missing value stays null.
	 */
	private Integer userId;
	private String userName;
	private String pic;
	private String timeStr;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
}
