package com.welleno.community.pojo;

/**
 * A comment with its text, time and author, plus replyName for the user it answers.
 */
public class Comment {

	/**
	 * userId is an Integer, so it stays null when absent, while id is an int that defaults to 0.
	 */
	private Integer userId;
	private String userName;
	private int id;
	private String content;
	private String timeStr;
	private String userPic;
	/**
	 * replyName is a separate field; nothing here ties it to userId.
	 */
	private String replyName;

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
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
	public String getUserPic() {
		return userPic;
	}
	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
	public String getReplyName() {
		return replyName;
	}
	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}
}
