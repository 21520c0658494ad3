package com.inqbarna.citypass.model;

import android.content.Context;

import com.inqbarna.citypass.R;

import org.json.JSONObject;

/**
 * A parking zone from the locations requests.
 */
public class CPParkingZone extends MapPin {

	private static final long serialVersionUID = 1L;
	private int parkingType, freePlaces;
	private String name;

	public CPParkingZone(JSONObject zone) {
		super(zone);
		parkingType = zone.optInt("ParkingType");
		name = zone.optString("Name");
		freePlaces = zone.optInt("FreePlaces");
	}

	public int getParkingType() {
		return parkingType;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getSnippet(Context context) {
		return freePlaces + " " + context.getResources().getString(R.string.free_places);
	}

	@Override
	public MarkerTypeId.MarkerType getMarkerType() {
		return MarkerTypeId.MarkerType.ParkingType;
	}
}
