package com.welleno.community.pojo;

/**
 * A building with its name, a floor count, and the id of its area.
 */
public class Building {

	private int id;
	private String name;
	private int floorNum;
	/**
	 * Refers to the area only by number; no Area object is held.
	 */
	private int areaId;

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

	public int getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(int floorNum) {
		this.floorNum = floorNum;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
}
