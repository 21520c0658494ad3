/*
 * Parses EDIs from a POI's JSON and turns JSON string arrays into lists for EDI and Filter.
 */
package com.inqbarna.citypass.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FactoryEDIs {

	/**
	 * The POI's "ExtraInfo" items (none when it has no such array): type 3 gives an EDILogo, any
	 * other type a plain EDI.
	 */
	public static List<EDI> createEDIs(JSONObject poi) {
		List<EDI> edis = new ArrayList<EDI>();
		JSONArray array = poi.optJSONArray("ExtraInfo");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject edi = array.optJSONObject(i);
			// Entries that are not objects are skipped, so the result can be shorter than the
			// array.
			if (edi != null)
				edis.add(edi.optInt("EDIType") == 3 ? new EDILogo(edi) : new EDI(edi));
		}
		return edis;
	}

	static List<String> strings(JSONArray array) {
		List<String> result = new ArrayList<String>();
		// A null array gives an empty list; entries that are not strings come back as their string
		// form through optString.
		for (int i = 0; array != null && i < array.length(); i++)
			result.add(array.optString(i));
		return result;
	}
}
