/*
 * Parses the common pin fields and implements the id, position and url parts of
 * GetOverlaysAndUrls, leaving title, snippet and marker type to the subclasses.
 */
package com.inqbarna.citypass.model;

import com.google.android.gms.maps.model.LatLng;
import com.inqbarna.citypass.interfaces.GetOverlaysAndUrls;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What the server's pinned items (zones, travel points, incidents) share: "ID", position "Y"/"X"
 * and one pin url "PinUrl" for every resolution.
 */
public abstract class MapPin implements GetOverlaysAndUrls, Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private double latitude, longitude;
	private String pinUrl;

	public MapPin(JSONObject item) {
		id = item.optInt("ID");
		// Y is the latitude and X the longitude; a missing one becomes NaN.
		latitude = item.optDouble("Y");
		longitude = item.optDouble("X");
		// The url is null, not an empty string, when PinUrl is absent.
		pinUrl = item.optString("PinUrl", null);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getPinUrl(boolean high) {
		return pinUrl;
	}

	@Override
	public LatLng getLatLng() {
		// A new LatLng is built on each call from the stored coordinates.
		return new LatLng(latitude, longitude);
	}
}
