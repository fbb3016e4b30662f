package com.welleno.community.pojo;

/**
 * A help post with the same author, text, picture, time and praise fields as Content and Share. It
 * adds a nullable type, an int state, and a categoryName.
 */
public class Help {

	private int id;
	private Integer userId;
	private String userName;
	private String userPic;
	private String content;
	private String pic;
	private String timeStr;
	/**
	 * type is an Integer and can be null, while state is an int that defaults to 0.
	 */
	private Integer type;
	/**
	 * No meanings for state values are defined in this class.
	 */
	private int state;
	/**
	 * The category comes as its name only; no category id is held.
	 */
	private String categoryName;
	private int praiseCount;
	private int commentCount;
	/**
	 * A primitive boolean with a getHasPraise getter, so it binds as the property hasPraise.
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

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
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
