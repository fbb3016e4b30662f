package com.welleno.community.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * A circle with its description, creator, counts, member list, and the fields of a single post
 * such as author, praise and comments. The circle fragments fill it with fastjson parseArray.
 * Because it implements Serializable, an instance can be put in a Bundle or an Intent extra.
 */
public class Circle implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String pic;
	private String descript;
	/**
	 * Integer, so it can be null. The circle fragments pass it as the "type" extra when a row is
	 * opened.
	 */
	private Integer type;
	private int creatorId;
	/**
	 * Boolean rather than boolean, so null is kept apart from true and false.
	 */
	private Boolean isMember;
	private int userCount;
	private int contentCount;
	private String timeStr;
	/**
	 * Holds User objects, which are serialized together with the circle.
	 */
	private List<User> userList;
	/**
	 * userId, userName and userPic describe one user, apart from creatorId and userList.
	 */
	private Integer userId;
	private String userName;
	private String userPic;
	private int praiseCount;
	private int commentCount;
	/**
	 * A primitive boolean with a getHasPraise getter, so JSON binding uses the property name
	 * hasPraise.
	 */
	private boolean hasPraise;
	private String reason;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public Boolean getIsMember() {
		return isMember;
	}

	public void setIsMember(Boolean isMember) {
		this.isMember = isMember;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getContentCount() {
		return contentCount;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public List<User> getUserList() {
		return userList;
	}

	public void setUserList(List<User> userList) {
		this.userList = userList;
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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
