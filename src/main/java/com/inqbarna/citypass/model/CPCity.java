/*
 * Plain holder of a city's id and name; both start unset, as 0 and null, until the setters run.
 */
package com.inqbarna.citypass.model;

public class CPCity {

	private int cityId;
	private String cityName;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * The name, as the city spinners show it.
	 */
	@Override
	public String toString() {
		return cityName;
	}
}
