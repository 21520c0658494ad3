/*
 * Parses a type from JSON. Each image url falls back to IconUrl when its own key is absent, and
 * the Routing array becomes a Routing object.
 */
package com.inqbarna.citypass.model;

import org.json.JSONObject;

/**
 * A POI type, or a parking type (whose one icon, "IconUrl", serves as image and map icon).
 */
public class POIType {

	private int id;
	private String name, imageUrl, iconMapUrlLR, iconMapUrlHR;
	private Routing routing;

	public POIType(JSONObject type) {
		id = type.optInt("ID");
		name = type.optString("Name");
		String icon = type.optString("IconUrl", null);
		// For example, with only IconUrl set, the image and both map icons all get that url; with
		// none of the keys, all three are null.
		imageUrl = type.optString("ImageUrl", icon);
		iconMapUrlLR = type.optString("IconMapUrlLR", icon);
		iconMapUrlHR = type.optString("IconMapUrlHR", icon);
		routing = new Routing(type.optJSONArray("Routing"));
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIconMapUrl(boolean high) {
		return high ? iconMapUrlHR : iconMapUrlLR;
	}

	public Routing getRouting() {
		return routing;
	}
}
