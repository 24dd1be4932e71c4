/*
 * Holds one ranked product row as filled from the list response: producer and product ids, names,
 * image path and rating. The two ids are what a tapped row passes to the detail screen. Plain
 * getters and setters with no checks.
 */
package com.belvatix.help.rank;

public class RankItem {
	private int entId;//生产企业ID
	private int proId;//产品名称ID
	/**
	 * Filled from the item's "mark" field and shown in the row's rating bar.
	 */
	private float rating;//评分
	private String proName;//产品名称
	private String imagePath;//产品图片名称
	private String entName;//生产企业名称
	public int getEntId() {
		return entId;
	}
	public void setEntId(int entId) {
		this.entId = entId;
	}
	public int getProId() {
		return proId;
	}
	public void setProId(int proId) {
		this.proId = proId;
	}
	public float getRating() {
		return rating;
	}
	public void setRating(float rating) {
		this.rating = rating;
	}
	public String getProName() {
		return proName;
	}
	public void setProName(String proName) {
		this.proName = proName;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getEntName() {
		return entName;
	}
	public void setEntName(String entName) {
		this.entName = entName;
	}
}
