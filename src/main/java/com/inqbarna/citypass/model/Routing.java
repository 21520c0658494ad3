/*
 * Turns the JSON array of a POI type's filters into a list of Filter objects, in array order.
 */
package com.inqbarna.citypass.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The routing options of a POI type.
 */
public class Routing {

	private List<Filter> routing = new ArrayList<Filter>();

	public Routing(JSONArray filters) {
		// A null array gives an empty list. Entries that are not JSON objects are skipped, so list
		// indexes may not match array indexes.
		for (int i = 0; filters != null && i < filters.length(); i++) {
			if (filters.optJSONObject(i) != null)
				routing.add(new Filter(filters.optJSONObject(i)));
		}
	}

	public List<Filter> getRouting() {
		return routing;
	}
}
