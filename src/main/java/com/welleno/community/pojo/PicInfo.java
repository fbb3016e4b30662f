package com.welleno.community.pojo;

/**
 * Holds the saveName of a picture.
 */
public class PicInfo {

	private String saveName;

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}
}
