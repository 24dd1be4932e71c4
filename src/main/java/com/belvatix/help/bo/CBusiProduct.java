/*
 * Holds three product strings: name and price can be read and written, while flg can only be set,
 * as it has no getter here.
 */
package com.belvatix.help.bo;

public class CBusiProduct {
	private String flg;
	private String name;
	private String price;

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
}
