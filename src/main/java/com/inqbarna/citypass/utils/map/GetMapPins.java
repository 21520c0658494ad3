/*
 * Places one map marker for each overlay that has a pin URL, then swaps a marker's icon when its
 * image arrives later. The constructor adds each marker with the drawable from getDrawableFromUrl,
 * or with the default_pin resource when that is null. It also extends the caller's bounds builder
 * and records the marker's type and id in the shared markerIds map. onDrawableReceived runs on the
 * UI thread and replaces every marker whose URL matches, moving its markerIds entry to the new
 * marker id.
 */
package com.inqbarna.citypass.utils.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.interfaces.GetOverlaysAndUrls;
import com.inqbarna.citypass.model.MarkerTypeId;
import com.inqbarna.citypass.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetMapPins implements ModelController.OnDrawableReceived {

	/**
	 * Pairs each pin URL with its current marker, so a drawable that arrives later can be matched
	 * back to its markers by URL.
	 */
	private List<Pair<String, Marker>> markers;
	private Activity ac;
	private GoogleMap mMap;
	/**
	 * Shared with the caller and keyed by marker id, so it must be rekeyed whenever a marker is
	 * replaced.
	 */
	private HashMap<String, MarkerTypeId> markerIds;

	public GetMapPins(List<GetOverlaysAndUrls> overlays,
			Activity activity, GoogleMap mMap, int defaultPin,
			HashMap<String, MarkerTypeId> markerIds,
			LatLngBounds.Builder builder) {
		this.ac = activity;
		this.markerIds = markerIds;
		this.mMap = mMap;
		markers = new ArrayList<Pair<String, Marker>>();
		for (GetOverlaysAndUrls it : overlays) {
			boolean isHighRes = Utils.isHighResolution(activity);
			String url = it.getPinUrl(isHighRes);
			// Overlays without a pin URL get no marker and do not extend the bounds.
			if (url != null) {
				Drawable d = ModelController.initInstance().getDrawableFromUrl(
						this, url, activity,
						activity.getResources().getDrawable(defaultPin));
				Marker markerAdd;
				if (d != null) {
					markerAdd = mMap.addMarker(new MarkerOptions()
							.position(it.getLatLng())
							.title(it.getTitle())
							.snippet(it.getSnippet(ac))
							.icon(BitmapDescriptorFactory
									.fromBitmap(((BitmapDrawable) d)
											.getBitmap())));

				} else {
					markerAdd = mMap.addMarker(new MarkerOptions()
							.position(it.getLatLng())
							.title(it.getTitle())
							.snippet(it.getSnippet(ac))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.default_pin)));
				}

				Pair<String, Marker> pair = new Pair<String, Marker>(url,
						markerAdd);
				builder.include(it.getLatLng());
				markerIds.put(markerAdd.getId(),
						new MarkerTypeId(it.getMarkerType(), it.getId()));
				markers.add(pair);
			}
		}
	}

	/**
	 * Adds a copy of the marker with the same position, title and snippet but the new bitmap, then
	 * removes the old one. The caller must move any state keyed by the old id.
	 */
	private Marker replaceMarker(Marker marker, Drawable d) {
		Bitmap pin = ((BitmapDrawable) d).getBitmap();
		Marker markerAdd = mMap.addMarker(new MarkerOptions()
				.position(marker.getPosition()).title(marker.getTitle())
				.snippet(marker.getSnippet())
				.icon(BitmapDescriptorFactory.fromBitmap(pin)));
		marker.remove();
		return markerAdd;
	}

	@Override
	public void onDrawableReceived(final Drawable d, final String url) {
		ac.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Changes are collected first, because changing markers while iterating over it
				// would throw ConcurrentModificationException.
				List<Pair<String, Marker>> markersRemove = new ArrayList<Pair<String, Marker>>();
				List<Pair<String, Marker>> markersAdd = new ArrayList<Pair<String, Marker>>();
				for (Pair<String, Marker> marker : markers) {
					if (marker.first.equals(url)) {
						Marker markerAdd = replaceMarker(marker.second, d);
						// Read before the old id is removed, so the type and id move to the new
						// marker id.
						MarkerTypeId mti = markerIds.get(marker.second.getId());
						markerIds.put(markerAdd.getId(), mti);
						markerIds.remove(marker.second.getId());
						markersAdd.add(new Pair<String, Marker>(url, markerAdd));
						markersRemove
								.add(new Pair<String, Marker>(url, marker.second));
					}
				}
				markers.addAll(markersAdd);
				// Relies on Pair.equals comparing both fields, so each newly built pair matches
				// the stored entry.
				markers.removeAll(markersRemove);

			}

		});
	}
}
