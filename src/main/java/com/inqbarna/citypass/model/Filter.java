/*
 * Parses a routing filter from JSON: a missing Name gives an empty string, and missing Values give
 * an empty list.
 */
package com.inqbarna.citypass.model;

import java.util.List;

import org.json.JSONObject;

/**
 * A routing option of a POI type: its name (the itinerary's filter parameter) and the values it
 * can take.
 */
public class Filter {

	private String filterName;
	private List<String> values;

	public Filter(JSONObject filter) {
		filterName = filter.optString("Name");
		values = FactoryEDIs.strings(filter.optJSONArray("Values"));
	}

	public String getFilterName() {
		return filterName;
	}

	public List<String> getValues() {
		return values;
	}
}
