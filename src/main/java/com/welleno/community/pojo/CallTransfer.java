package com.welleno.community.pojo;

/**
 * An entry with an id, a name, a relativeStr text and a numeric isDefault flag.
 */
public class CallTransfer {

	private int id;
	/**
	 * isDefault is a plain int, and this class gives no meaning to its values. getIsDefault
	 * returns it as stored.
	 */
	private int isDefault;
	private String name;
	private String relativeStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelativeStr() {
		return relativeStr;
	}

	public void setRelativeStr(String relativeStr) {
		this.relativeStr = relativeStr;
	}
}
