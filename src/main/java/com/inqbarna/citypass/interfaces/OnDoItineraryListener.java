/*
 * RoutingDialogsFragment calls the list form after the filter dialogs and the String form after a
 * two-option dialog.
 */
package com.inqbarna.citypass.interfaces;

import java.util.List;

/**
 * Receives the routing options chosen in the routing dialogs: one value per routing filter, or a
 * single chosen option.
 */
public interface OnDoItineraryListener {

	void onDoItinerary(List<String> values);

	void onDoItinerary(String value);
}
