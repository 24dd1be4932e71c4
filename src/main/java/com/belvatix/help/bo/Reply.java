/*
 * Mutable record for one reply: its text and time, the author's nick name, head image and city,
 * and one more image path, all plain strings passed through their getters and setters unchanged.
 */
package com.belvatix.help.bo;

public class Reply {
	private String content;
	private String replyTime;
	private String nickName;
	/**
	 * Two separate image paths are kept, one for the reply and one for its author's head image,
	 * and neither is checked for format.
	 */
	private String imagePath;
	private String headImagePath;
	private String city;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyTime() {
		return replyTime;
	}
	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}
	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
