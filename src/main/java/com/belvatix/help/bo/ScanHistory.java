/*
 * Row type for the table named by TABLE_NAME: an int id plus the number, product name, scan time
 * and image url as strings, each reached through a plain getter and setter.
 */
package com.belvatix.help.bo;

public class ScanHistory {
	/** 表名，也是数据库文件名 */
	public static final String TABLE_NAME = "scan_history";

	/**
	 * id is 0 until set, and nothing in this class assigns or increments it.
	 */
	private int id;
	private String number;
	private String productName;
	private String scanTime;
	private String imageUrl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}

	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getScanTime() {
		return scanTime;
	}
	public void setScanTime(String scanTime) {
		this.scanTime = scanTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
