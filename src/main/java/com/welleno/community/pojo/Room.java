package com.welleno.community.pojo;

/**
 * A room with its id, a doorNum string, and a sipact string.
 */
public class Room {

	private int id;
	/**
	 * doorNum is a String here, while Bill holds its doorNum as an int.
	 */
	private String doorNum;
	private String sipact;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDoorNum() {
		return doorNum;
	}

	public void setDoorNum(String doorNum) {
		this.doorNum = doorNum;
	}

	public String getSipact() {
		return sipact;
	}

	public void setSipact(String sipact) {
		this.sipact = sipact;
	}
}
