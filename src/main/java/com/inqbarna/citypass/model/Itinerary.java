/*
 * Parses a route reply into its travel points and its drawing path, both kept in the order of the
 * reply.
 */
package com.inqbarna.citypass.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A route: its indication points and the path to draw. FileBaseURL is null when the reply has
 * none.
 */
public class Itinerary {

	public String FileBaseURL;
	public List<LinePaths> drawingPath = new ArrayList<LinePaths>();
	private List<TravelPoint> travelPoints = new ArrayList<TravelPoint>();

	public Itinerary(JSONObject itinerary) {
		// The null default keeps an absent FileBaseURL distinct from an empty one.
		FileBaseURL = itinerary.optString("FileBaseURL", null);
		JSONArray points = itinerary.optJSONArray("TravelPoints");
		for (int i = 0; points != null && i < points.length(); i++) {
			// Both loops drop entries that are not objects, and a missing array leaves its list
			// empty.
			if (points.optJSONObject(i) != null)
				travelPoints.add(new TravelPoint(points.optJSONObject(i)));
		}
		JSONArray path = itinerary.optJSONArray("DrawingPath");
		for (int i = 0; path != null && i < path.length(); i++) {
			if (path.optJSONObject(i) != null)
				drawingPath.add(new LinePaths(path.optJSONObject(i)));
		}
	}

	public List<TravelPoint> getTravelPoints() {
		return travelPoints;
	}
}
