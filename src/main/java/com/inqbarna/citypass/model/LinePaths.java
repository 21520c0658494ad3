/*
 * Reads one path point from JSON, where Y is the latitude and X the longitude; missing coordinates
 * become NaN through optDouble.
 */
package com.inqbarna.citypass.model;

import org.json.JSONObject;

/**
 * A point of an itinerary's drawing path; the segment that ends here is drawn in its colour.
 */
public class LinePaths {

	private double latitude, longitude;
	private String color;

	public LinePaths(JSONObject point) {
		latitude = point.optDouble("Y");
		longitude = point.optDouble("X");
		color = point.optString("Color");
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getColor() {
		return color;
	}
}
