/*
 * An itinerary marker whose title is its Text field, with an empty snippet and the Indicator
 * marker type; its position comes from MapPin's JSON constructor.
 */
package com.inqbarna.citypass.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * A point of an itinerary with its indication text.
 */
public class TravelPoint extends MapPin {

	private static final long serialVersionUID = 1L;
	private String text;

	public TravelPoint(JSONObject point) {
		super(point);
		// A missing Text gives an empty title rather than null.
		text = point.optString("Text");
	}

	@Override
	public String getTitle() {
		return text;
	}

	@Override
	public String getSnippet(Context context) {
		return "";
	}

	@Override
	public MarkerTypeId.MarkerType getMarkerType() {
		return MarkerTypeId.MarkerType.Indicator;
	}
}
