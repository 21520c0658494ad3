/*
 * A Place built from a basic-data street JSON object, using its name as both destination text and
 * toString, that searches for parking zones within 500 m of itself.
 */
package com.inqbarna.citypass.model;

import com.inqbarna.citypass.controllers.ModelController;

import org.json.JSONObject;

/**
 * A street of the basic data, for the GO screen's streets tab.
 */
public class Street extends Place {

	private static final long serialVersionUID = 1L;
	private int cityId;
	private String name;

	public Street(JSONObject street) {
		// Y is the latitude and X the longitude. A missing coordinate gives NaN from optDouble, a
		// missing CityID gives 0 and a missing Name gives an empty string.
		super(street.optDouble("Y"), street.optDouble("X"));
		cityId = street.optInt("CityID");
		name = street.optString("Name");
	}

	@Override
	public int getCityId() {
		return cityId;
	}

	@Override
	public String getDestinationText() {
		return name;
	}

	/**
	 * The parking zones within 500 m of the street's position, of the enabled parking types.
	 */
	@Override
	public Object requestPlaces(ModelController.OnLocationsReceived locationReceiver) {
		ModelController model = ModelController.initInstance();
		// The 500 appears as Radius=500 in the LocationsByPosition request that the address test
		// expects.
		return model.getLocationsByMyLocation(locationReceiver, getLocation().getLatitude(), getLocation().getLongitude(), 500,
				model.getFilterValue(), -1);
	}

	@Override
	public String toString() {
		return name;
	}
}
