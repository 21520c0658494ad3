/*
 * Immutable pair tying a map marker to its kind and item id; both are fixed at construction and
 * only read afterwards.
 */
package com.inqbarna.citypass.model;

/**
 * What a map marker stands for: its kind and the id of the item behind it (-1 for none).
 */
public class MarkerTypeId {

	public enum MarkerType {
		ParkingType, POIAutoAndVelo, POI, WhereIsMyCar, Incident, Indicator
	}

	private final MarkerType type;
	private final int id;

	public MarkerTypeId(MarkerType type, int id) {
		this.type = type;
		this.id = id;
	}

	public MarkerType getType() {
		return type;
	}

	public int getId() {
		return id;
	}
}
