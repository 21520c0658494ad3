/*
 * Builds a parking-zone pin from its JSON, adding type, name and free places to the shared MapPin
 * fields. It hides zones whose parking type is disabled.
 */
package com.inqbarna.citypass.model;

import android.content.Context;

import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;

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
		// optInt gives 0 for a missing key, so a zone without ParkingType is checked against type
		// 0, and one without FreePlaces shows 0.
		parkingType = zone.optInt("ParkingType");
		name = zone.optString("Name");
		freePlaces = zone.optInt("FreePlaces");
	}

	/** A zone of a parking type the filters turned off has no pin, so the map leaves it out. */
	@Override
	public String getPinUrl(boolean high) {
		return ModelController.initInstance().isParkingTypeEnabled(parkingType) ? super.getPinUrl(high) : null;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getSnippet(Context context) {
		// For example, 12 free places gives "12 " followed by the free_places text.
		return freePlaces + " " + context.getResources().getString(R.string.free_places);
	}

	@Override
	public MarkerTypeId.MarkerType getMarkerType() {
		return MarkerTypeId.MarkerType.ParkingType;
	}
}
