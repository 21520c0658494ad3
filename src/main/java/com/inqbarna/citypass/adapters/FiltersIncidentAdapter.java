/*
 * Only holds the callback interface that the map implements to repaint its points.
 */
package com.inqbarna.citypass.adapters;

/**
 * Holds the callback of the incident filters: the map paints its points again when a filter
 * changes.
 */
public class FiltersIncidentAdapter {

	public interface OnCallPaintMapPoints {
		void callPaintMapPoints();
	}
}
