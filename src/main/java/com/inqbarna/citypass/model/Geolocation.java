/*
 * Immutable, serializable latitude and longitude pair; both values are set once in the constructor
 * and only read afterwards.
 */
package com.inqbarna.citypass.model;

import java.io.Serializable;

public class Geolocation implements Serializable {

	private static final long serialVersionUID = 1L;
	private double latitude, longitude;

	public Geolocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
