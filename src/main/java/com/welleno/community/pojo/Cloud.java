package com.welleno.community.pojo;

/**
 * A category label with a nullable Integer id.
 */
public class Cloud {

	private Integer id;
	private String category;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
