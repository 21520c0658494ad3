/*
 * Parses one server entry from JSON into its type, its display name and a map from each known
 * request kind to its url. toString returns the name, which is what a list adapter would show.
 */
package com.inqbarna.citypass.model;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the project's server list: its type, name and the url of each request.
 */
public class Server {

	public enum URLType {
		BasicData, LocationsByPosition, LocationsByPOI, POIs, Itinerary, Categories, Incidents, ReportIncident, UserInfo, Fees
	}

	public enum ServerType {
		Production, Development
	}

	private ServerType serverType;
	private String name;
	private Map<URLType, String> urls = new EnumMap<URLType, String>(URLType.class);

	/**
	 * Url names this app does not know are left out; an unknown server type throws a
	 * JSONException.
	 */
	public Server(JSONObject server) throws JSONException {
		try {
			// valueOf is case-sensitive, so "production" is unknown; it is rethrown as a
			// JSONException that carries the offending value.
			serverType = ServerType.valueOf(server.getString("ServerType"));
		} catch (IllegalArgumentException e) {
			throw new JSONException("Unknown ServerType " + server.getString("ServerType"));
		}
		// getString throws a JSONException when Name is missing, and getJSONObject does the same
		// when Urls is missing.
		name = server.getString("Name");
		JSONObject jsonUrls = server.getJSONObject("Urls");
		// Each key is compared exactly with every URLType name, so "POIs" is stored and "pois" is
		// dropped. The EnumMap then iterates in the enum's declared order, whatever the JSON order
		// was.
		for (Iterator<String> keys = jsonUrls.keys(); keys.hasNext();) {
			String key = keys.next();
			for (URLType type : URLType.values()) {
				if (type.name().equals(key))
					urls.put(type, jsonUrls.getString(key));
			}
		}
	}

	public ServerType getServerType() {
		return serverType;
	}

	public Map<URLType, String> getUrls() {
		return urls;
	}

	@Override
	public String toString() {
		return name;
	}
}
