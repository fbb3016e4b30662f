package com.welleno.community.pojo;

import java.io.Serializable;

/** A numbered label for the choice lists, e.g. a floor ("1楼") or a family relation. */
public class CommonObj implements Serializable {

	private static final long serialVersionUID = 1L;

	private int index;
	private String str;

	/**
	 * Kept next to the two-argument constructor so an instance can be built empty and filled by
	 * setters; index then reads 0 and str null.
	 */
	public CommonObj() {
	}

	public CommonObj(int index, String str) {
		this.index = index;
		this.str = str;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
}
