package com.welleno.community.pojo;

/**
 * A notice with a numeric type, a referId pointing at another record, and a numeric isRead flag.
 */
public class Message {

	private int id;
	private int type;
	/**
	 * referId is a plain int, and its meaning depends on type, which this class does not check.
	 */
	private int referId;
	/**
	 * isRead is an int, not a boolean.
	 */
	private int isRead;
	private String title;
	private String content;
	private String timeStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReferId() {
		return referId;
	}

	public void setReferId(int referId) {
		this.referId = referId;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTimeStr() {
		return timeStr;
	}
	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}
}
