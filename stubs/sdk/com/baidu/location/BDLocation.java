// Stand-in for the Baidu location SDK's BDLocation (the SDK is not available here): one location
// result, filled by the stand-in LocationClient from the platform's location and Geocoder.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;

	int locType;
	double latitude;
	double longitude;
	String addrStr;
	String province;
	String city;
	String district;
	String street;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}
}
