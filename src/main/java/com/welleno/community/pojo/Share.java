package com.welleno.community.pojo;

import java.io.Serializable;

/**
 * A shared post with the same field set as Content, except its text is in content rather than
 * descript. It implements Serializable, so it can travel in a Bundle or an Intent extra.
 */
public class Share implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * userId is nullable, unlike id and the counts.
	 */
	private Integer userId;
	private String userName;
	private String userPic;
	private String content;
	private String pic;
	private String timeStr;
	private int praiseCount;
	private int commentCount;
	/**
	 * A primitive boolean read through getHasPraise, so it binds as the property hasPraise and
	 * defaults to false.
	 */
	private boolean hasPraise;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean getHasPraise() {
		return hasPraise;
	}

	public void setHasPraise(boolean hasPraise) {
		this.hasPraise = hasPraise;
	}
}
