package com.welleno.community.pojo;

/**
 * A device with an id, a name, a picture, and a sipact string.
 */
public class Equipment {

	private Integer id;
	private String name;
	private String pic;
	/**
	 * sipact is kept as given; Room has a field of the same name.
	 */
	private String sipact;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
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

	public String getSipact() {
		return sipact;
	}

	public void setSipact(String sipact) {
		this.sipact = sipact;
	}
}
