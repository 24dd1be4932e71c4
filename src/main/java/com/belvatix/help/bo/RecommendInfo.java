/*
 * Holds a recommended entry's image path and url; its long id can only be set from outside, as it
 * has no getter here.
 */
package com.belvatix.help.bo;

public class RecommendInfo {
	private long id;
	private String imagePath;
	private String url;

	public void setId(long id) {
		this.id = id;
	}

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
