/*
 * Describes an item that can become a map marker: its position, title and snippet, a pin image url
 * for low or high resolution, and a marker type with an id.
 */
package com.inqbarna.citypass.interfaces;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.inqbarna.citypass.model.MarkerTypeId;

/**
 * Anything drawn as a pin on a map: GetMapPins adds one marker per item with a pin url.
 */
public interface GetOverlaysAndUrls {

	String getPinUrl(boolean high);

	LatLng getLatLng();

	String getTitle();

	String getSnippet(Context context);

	MarkerTypeId.MarkerType getMarkerType();

	int getId();
}
