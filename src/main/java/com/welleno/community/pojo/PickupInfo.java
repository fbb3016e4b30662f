package com.welleno.community.pojo;

/**
 * A pickup record with delivery, courier, box and cell details, plus a retrieval code and the
 * receiver's mobile number. Every field except the int id, deliveryId and status is kept as a
 * string.
 */
public class PickupInfo {

	private int id;
	private int deliveryId;
	/**
	 * status is a plain int with no values defined here.
	 */
	private int status;
	/**
	 * deliveryTime and happendTime are strings; no parsing is done here.
	 */
	private String deliveryTime;
	private String expressNumber;
	private String clientName;
	private String companyName;
	private String courierName;
	/**
	 * retrievalCode is held as a string, so leading zeros or letters are kept.
	 */
	private String retrievalCode;
	/**
	 * receiverMobile is a string, so its digits are not treated as a number.
	 */
	private String receiverMobile;
	private String boxName;
	/**
	 * boxName and boxNumber name the box, and cellCode and cellSize describe its cell, all as
	 * text.
	 */
	private String boxNumber;
	private String cellCode;
	private String cellSize;
	private String happendTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDeliveryId() {
		return deliveryId;
	}

	public void setDeliveryId(int deliveryId) {
		this.deliveryId = deliveryId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDeliveryTime() {
		return deliveryTime;
	}

	public void setDeliveryTime(String deliveryTime) {
		this.deliveryTime = deliveryTime;
	}

	public String getExpressNumber() {
		return expressNumber;
	}

	public void setExpressNumber(String expressNumber) {
		this.expressNumber = expressNumber;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCourierName() {
		return courierName;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public String getRetrievalCode() {
		return retrievalCode;
	}

	public void setRetrievalCode(String retrievalCode) {
		this.retrievalCode = retrievalCode;
	}

	public String getReceiverMobile() {
		return receiverMobile;
	}

	public void setReceiverMobile(String receiverMobile) {
		this.receiverMobile = receiverMobile;
	}

	public String getBoxName() {
		return boxName;
	}

	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}

	public String getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(String boxNumber) {
		this.boxNumber = boxNumber;
	}

	public String getCellCode() {
		return cellCode;
	}

	public void setCellCode(String cellCode) {
		this.cellCode = cellCode;
	}

	public String getCellSize() {
		return cellSize;
	}

	public void setCellSize(String cellSize) {
		this.cellSize = cellSize;
	}

	public String getHappendTime() {
		return happendTime;
	}

	public void setHappendTime(String happendTime) {
		this.happendTime = happendTime;
	}
}
