/*
 * Holds one house record of the user as a Serializable bean, built empty and filled by setters or
 * filled at once by the six-argument constructor.
 */
package com.welleno.community.pojo;

import java.io.Serializable;

/** One house (authentication record) of the user: city, estate, building and door, with the date. */
public class UserRoomItem implements Serializable {

	/**
	 * Fixed so that a stored item still deserializes after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String cityName;
	private String areaName;
	private String buildingName;
	private String doorNum;
	private String createtime;
	/**
	 * Not set by the six-argument constructor, so an item built that way has state 0 until
	 * setState is called.
	 */
	private int state;

	/**
	 * Leaves id and state at 0 and every string null.
	 */
	public UserRoomItem() {
	}

	/**
	 * Sets every field except state.
	 */
	public UserRoomItem(int id, String cityName, String areaName, String buildingName, String doorNum,
			String createtime) {
		this.id = id;
		this.cityName = cityName;
		this.areaName = areaName;
		this.buildingName = buildingName;
		this.doorNum = doorNum;
		this.createtime = createtime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getDoorNum() {
		return doorNum;
	}

	public void setDoorNum(String doorNum) {
		this.doorNum = doorNum;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
}
