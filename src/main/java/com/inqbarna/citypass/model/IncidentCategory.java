/*
 * Parses a category tree from JSON, building one object for each entry of SubCategories through
 * this same constructor.
 */
package com.inqbarna.citypass.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An incident category; its subcategories are of this class too (without subcategories).
 */
public class IncidentCategory {

	private int id;
	private String name;
	private List<IncidentCategory> subCategories = new ArrayList<IncidentCategory>();

	public IncidentCategory(JSONObject category) {
		id = category.optInt("ID");
		name = category.optString("Name");
		JSONArray subs = category.optJSONArray("SubCategories");
		for (int i = 0; subs != null && i < subs.length(); i++) {
			// Entries that are not objects are skipped; a missing array leaves the list empty,
			// never null.
			if (subs.optJSONObject(i) != null)
				subCategories.add(new IncidentCategory(subs.optJSONObject(i)));
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<IncidentCategory> getSubCategories() {
		return subCategories;
	}
}
