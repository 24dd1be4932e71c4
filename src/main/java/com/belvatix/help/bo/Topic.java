/*
 * Mutable record for one posted topic: its id and text, four image paths in separate fields, the
 * poster's city, nick name and head image, the creation time and three counts, each stored and
 * returned unchanged by its getter and setter.
 */
package com.belvatix.help.bo;

public class Topic {
	private int id;
	private String content;
	/**
	 * The four image slots are separate fields rather than a list, so an unused slot is simply
	 * left null, and nothing here records how many are filled.
	 */
	private String imagePath1;
	private String imagePath2;
	private String imagePath3;
	private String imagePath4;
	private String city;
	private String createTime;
	/**
	 * markCount, badCount and replyCount are strings, not numbers, so adding to one means parsing
	 * it first, and a null or non-numeric value is kept just as it was set.
	 */
	private String markCount;
	private String badCount;
	private String replyCount;
	private String nickName;
	private String headImagePath;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public String getImagePath1() {
		return imagePath1;
	}
	public void setImagePath1(String imagePath1) {
		this.imagePath1 = imagePath1;
	}

	public String getImagePath2() {
		return imagePath2;
	}
	public void setImagePath2(String imagePath2) {
		this.imagePath2 = imagePath2;
	}

	public String getImagePath3() {
		return imagePath3;
	}
	public void setImagePath3(String imagePath3) {
		this.imagePath3 = imagePath3;
	}

	public String getImagePath4() {
		return imagePath4;
	}
	public void setImagePath4(String imagePath4) {
		this.imagePath4 = imagePath4;
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMarkCount() {
		return markCount;
	}
	public void setMarkCount(String markCount) {
		this.markCount = markCount;
	}

	public String getBadCount() {
		return badCount;
	}
	public void setBadCount(String badCount) {
		this.badCount = badCount;
	}

	public String getReplyCount() {
		return replyCount;
	}
	public void setReplyCount(String replyCount) {
		this.replyCount = replyCount;
	}

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadImagePath() {
		return headImagePath;
	}
	public void setHeadImagePath(String headImagePath) {
		this.headImagePath = headImagePath;
	}
}
