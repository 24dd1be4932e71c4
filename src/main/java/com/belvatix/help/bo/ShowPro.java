/*
 * Holds a product for display: an int id, image path, name and company with getters and setters,
 * plus a detail url that can only be set, since it has no getter here.
 */
package com.belvatix.help.bo;

public class ShowPro {
	private int id;
	private String imagePath;
	private String name;
	private String company;
	private String detailUrl;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
