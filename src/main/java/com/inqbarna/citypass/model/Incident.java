/*
 * Builds an incident pin from JSON on top of MapPin's id, position and pin url. It gives the map
 * the category name as title and a formatted date as snippet.
 */
package com.inqbarna.citypass.model;

import android.content.Context;

import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * A traffic incident reported by a user.
 */
public class Incident extends MapPin {

	private static final long serialVersionUID = 1L;
	private int categoryId, subCategoryId;
	private String text, date, photoUrl;

	public Incident(JSONObject incident) {
		super(incident);
		// Missing keys give 0 for the ids and empty strings for the texts.
		categoryId = incident.optInt("Category");
		subCategoryId = incident.optInt("SubCategory");
		text = incident.optString("Text");
		date = incident.optString("Date");
		photoUrl = incident.optString("PhotoUrl");
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getSubCategoryId() {
		return subCategoryId;
	}

	public String getText() {
		return text;
	}

	/**
	 * As the server sends it, yyyyMMdd-HHmm.
	 */
	public String getDate() {
		return date;
	}

	/**
	 * "" when the report had no photo.
	 */
	public String getPhotoUrl() {
		return photoUrl;
	}

	/**
	 * The name of its category when the categories are loaded, else its text.
	 */
	@Override
	public String getTitle() {
		List<IncidentCategory> categories = ModelController.initInstance().getCategories();
		// A linear search by id: a null list, meaning the categories are not loaded yet, skips
		// straight to the text, and an unknown categoryId falls back to the text too.
		for (int i = 0; categories != null && i < categories.size(); i++) {
			if (categories.get(i).getId() == categoryId)
				return categories.get(i).getName();
		}
		return text;
	}

	@Override
	public String getSnippet(Context context) {
		// The raw server date goes through Utils to become the displayed text.
		return Utils.serverDate2FormattedString(date);
	}

	@Override
	public MarkerTypeId.MarkerType getMarkerType() {
		return MarkerTypeId.MarkerType.Incident;
	}
}
