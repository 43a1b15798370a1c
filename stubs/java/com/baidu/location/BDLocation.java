/*
 * Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): an address read from
 * system properties baidu.location.province / .city / .district.
 */
package com.baidu.location;

public class BDLocation {

	private final String province;
	private final String city;
	private final String district;

	private BDLocation(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	/** Null when no province is set: no location. */
	static BDLocation fromSystemProperties() {
		String province = System.getProperty("baidu.location.province");
		if (province == null) {
			return null;
		}
		return new BDLocation(province, System.getProperty("baidu.location.city"),
				System.getProperty("baidu.location.district"));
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
}
