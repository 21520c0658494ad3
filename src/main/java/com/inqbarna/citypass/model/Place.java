/*
 * Holds a map position, as a Geolocation, with an accuracy radius, and leaves each subclass to
 * supply its destination text, its city id and the request for the parking zones around it.
 * GeoPoint converts the stored degrees to integer microdegrees on every call, so it always
 * reflects the latest setLocation.
 */
package com.inqbarna.citypass.model;

import com.inqbarna.citypass.controllers.ModelController;

import java.io.Serializable;

/**
 * A position the maps can work from (my position, a POI, a street). Passed between screens as a
 * Serializable extra.
 */
public abstract class Place implements Serializable {

	private static final long serialVersionUID = 1L;
	private Geolocation location;
	private double accuracy;

	public Place(double latitude, double longitude) {
		// The constructor goes through setLocation, so location is never null once a Place is
		// built.
		setLocation(latitude, longitude);
	}

	public Geolocation getLocation() {
		return location;
	}

	public void setLocation(double latitude, double longitude) {
		// A new Geolocation replaces the old one, so a caller still holding the previous object
		// keeps the old coordinates.
		this.location = new Geolocation(latitude, longitude);
	}

	/**
	 * Accuracy radius in metres.
	 */
	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public GeoPoint getGeoPoint() {
		return new GeoPoint(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Requests the parking zones around this place; returns the request's ticket.
	 */
	public abstract Object requestPlaces(ModelController.OnLocationsReceived locationReceiver);

	public abstract String getDestinationText();

	public abstract int getCityId();

	/**
	 * A position in microdegrees.
	 */
	public static class GeoPoint {
		private final int latitudeE6, longitudeE6;

		public GeoPoint(double latitude, double longitude) {
			// Rounds to the nearest microdegree: 12.3456789 becomes 12345679. Degrees within ±180
			// give at most ±180000000, which fits in an int.
			latitudeE6 = (int) Math.round(latitude * 1E6);
			longitudeE6 = (int) Math.round(longitude * 1E6);
		}

		public int getLatitudeE6() {
			return latitudeE6;
		}

		public int getLongitudeE6() {
			return longitudeE6;
		}
	}
}
