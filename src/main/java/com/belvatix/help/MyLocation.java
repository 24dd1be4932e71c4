/*
 * Plain holder for one place: a latitude and longtitude pair as doubles, plus its address text
 * both whole and split into province, city, district and street, each stored and returned
 * unchanged.
 */
package com.belvatix.help;

public class MyLocation {
	/**
	 * The coordinates start at 0.0 and the strings at null until their setters run, and nothing
	 * here records which fields have been filled.
	 */
	private double latitude;
	private double longtitude;
	private String address;
	private String city;
	private String province;
	private String district;
	private String street;

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}
	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
}
