package com.welleno.community.pojo;

/**
 * A bill row as parsed from server JSON, with its amount, type, state, the house it belongs to,
 * text fields and times.
 */
public class Bill {

	private int id;
	/**
	 * payType and state are Integer, so they stay null when the key is absent. The int and double
	 * fields default to 0 instead.
	 */
	private Integer payType;
	/**
	 * typeStr is a separate text field. This class does not derive it from payType.
	 */
	private String typeStr;
	private Integer state;
	private double money;
	private String areaName;
	private String buildingName;
	/**
	 * doorNum is an int here, while Room stores its doorNum as a String.
	 */
	private int doorNum;
	private String billContent;
	/**
	 * createtime and endtime are kept as strings; this class does no date parsing.
	 */
	private String createtime;
	private String endtime;
	private String remark;
	private String userName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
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

	public int getDoorNum() {
		return doorNum;
	}

	public void setDoorNum(int doorNum) {
		this.doorNum = doorNum;
	}

	public String getBillContent() {
		return billContent;
	}

	public void setBillContent(String billContent) {
		this.billContent = billContent;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
