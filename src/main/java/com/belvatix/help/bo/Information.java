/*
 * Mutable record for one news item: title, summary, a path, a creation time and npicpath, all
 * strings stored and returned unchanged.
 */
package com.belvatix.help.bo;

public class Information {
	private String title;
	private String summary;
	private String path;
	/**
	 * The creation time stays in whatever text form it was set in, and nothing here parses or
	 * orders it.
	 */
	private String createTime;
	private String npicpath;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getNpicpath() {
		return npicpath;
	}
	public void setNpicpath(String npicpath) {
		this.npicpath = npicpath;
	}
}
