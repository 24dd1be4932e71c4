/*
 * Mutable holder for one product's five strings, flg, name, price, purl and pid, each with a
 * getter and setter that keep the value as given.
 */
package com.belvatix.help.bo;

public class BusiProduct {
	private String flg;
	private String name;
	/**
	 * Price is kept as text, so any parsing or formatting is up to whoever reads it.
	 */
	private String price;
	private String purl;
	private String pid;

	public String getFlg() {
		return flg;
	}
	public void setFlg(String flg) {
		this.flg = flg;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	public String getPurl() {
		return purl;
	}
	public void setPurl(String purl) {
		this.purl = purl;
	}

	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
}
