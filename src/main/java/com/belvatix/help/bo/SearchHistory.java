/*
 * Row type for the table named by TABLE_NAME: an int id and an int type, two key and value string
 * pairs, a url and a search time, all held as given and reached through plain getters and setters.
 */
package com.belvatix.help.bo;

public class SearchHistory {
	/** 表名，也是数据库文件名 */
	public static final String TABLE_NAME = "search_history";

	private int id;
	/**
	 * type is a bare int, and which values it takes and what each one selects is decided outside
	 * this class.
	 */
	private int type;
	/**
	 * The two key and value pairs are independent fields, and either pair may stay null.
	 */
	private String key1;
	private String value1;
	private String key2;
	private String value2;
	private String url;
	private String searchTime;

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

	public String getKey1() {
		return key1;
	}
	public void setKey1(String key1) {
		this.key1 = key1;
	}

	public String getValue1() {
		return value1;
	}
	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getKey2() {
		return key2;
	}
	public void setKey2(String key2) {
		this.key2 = key2;
	}

	public String getValue2() {
		return value2;
	}
	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public String getSearchTime() {
		return searchTime;
	}
	public void setSearchTime(String searchTime) {
		this.searchTime = searchTime;
	}
}
