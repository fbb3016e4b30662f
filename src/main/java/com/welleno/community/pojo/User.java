/*
 * Holds the logged-in user's profile, home area, building and room, call-server account and ports,
 * push token and unread count as one Serializable bean, so a whole User can go through Java
 * serialization and back. Every field has a plain getter and setter with no checks. The boxed
 * fields (id, relative, sipState, doorCurrent) start null, and the int ones start at 0.
 */
package com.welleno.community.pojo;

import java.io.Serializable;

/**
 * The login user as the server sends it; sipState and doorCurrent are kept on the phone only.
 */
public class User implements Serializable {
	/**
	 * Fixed so that a stored User still deserializes after fields are added; without it Java
	 * derives the id from the class's members, and any change to them makes old data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed id that is null until set, separate from the int userId below; nothing here keeps the
	 * two in step.
	 */
	private Integer id;
	private String token;
	private String name;
	private String realName;
	private String qq;
	private String email;
	private String createtime;
	private String phone;
	private String pic;
	/**
	 * The home is held twice, as ids (areaId, buildingId, roomId, all 0 until set) and as display
	 * names; the setters update each one alone.
	 */
	private int areaId;
	private String areaName;
	private int buildingId;
	private String buildingName;
	private int roomId;
	private String doorNum;
	private int state;
	/**
	 * Boxed, so null means it was never set, which differs from 0.
	 */
	private Integer relative;
	/**
	 * The call-server account, password, host and port, and the STUN host and port, are all plain
	 * strings; ports are not parsed or range-checked here.
	 */
	private String sipact;
	private String sippwd;
	private String sipserver;
	private String sipport;
	private String stunserver;
	private String stunport;
	/**
	 * Starts at 0; nothing here stops it going negative.
	 */
	private int noReadMsgCount;
	/**
	 * A primitive, so it reads 0 when unset, unlike the boxed id above.
	 */
	private int userId;
	private String pushToken;
	/**
	 * Boxed like doorCurrent, so each reads null until the phone first sets it.
	 */
	private Integer sipState;
	private Integer doorCurrent;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getBuildingId() {
		return buildingId;
	}

	public void setBuildingId(int buildingId) {
		this.buildingId = buildingId;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getDoorNum() {
		return doorNum;
	}

	public void setDoorNum(String doorNum) {
		this.doorNum = doorNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public Integer getRelative() {
		return relative;
	}

	public void setRelative(Integer relative) {
		this.relative = relative;
	}

	public String getSipact() {
		return sipact;
	}

	public void setSipact(String sipact) {
		this.sipact = sipact;
	}

	public String getSippwd() {
		return sippwd;
	}

	public void setSippwd(String sippwd) {
		this.sippwd = sippwd;
	}

	public String getSipserver() {
		return sipserver;
	}

	public void setSipserver(String sipserver) {
		this.sipserver = sipserver;
	}

	public String getSipport() {
		return sipport;
	}

	public void setSipport(String sipport) {
		this.sipport = sipport;
	}

	public String getStunserver() {
		return stunserver;
	}

	public void setStunserver(String stunserver) {
		this.stunserver = stunserver;
	}

	public String getStunport() {
		return stunport;
	}

	public void setStunport(String stunport) {
		this.stunport = stunport;
	}

	public int getNoReadMsgCount() {
		return noReadMsgCount;
	}

	public void setNoReadMsgCount(int noReadMsgCount) {
		this.noReadMsgCount = noReadMsgCount;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public Integer getSipState() {
		return sipState;
	}

	public void setSipState(Integer sipState) {
		this.sipState = sipState;
	}

	public Integer getDoorCurrent() {
		return doorCurrent;
	}

	public void setDoorCurrent(Integer doorCurrent) {
		this.doorCurrent = doorCurrent;
	}
}
