/*
 * Supplies the contents of every marker's info window from that marker's own title and snippet,
 * inflating R.layout.info_window on each call; the window frame stays the map's default.
 */
package com.inqbarna.citypass.utils.map;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.model.MarkerTypeId;

import java.util.HashMap;

/**
 * Info window of every marker: its title and, when there is one, its snippet.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final Activity activity;

	/**
	 * Only the activity is kept, for its layout inflater.
	 */
	public CustomInfoWindowAdapter(Activity activity, HashMap<String, MarkerTypeId> markerIds) {
		this.activity = activity;
	}

	/**
	 * Null keeps the default window frame around getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View v = activity.getLayoutInflater().inflate(R.layout.info_window, null);
		((TextView) v.findViewById(R.id.title)).setText(marker.getTitle());
		TextView snippet = (TextView) v.findViewById(R.id.text);
		String text = marker.getSnippet();
		snippet.setText(text);
		// A null or empty snippet hides the text view entirely, so a marker with an empty snippet
		// shows only its title.
		snippet.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		return v;
	}
}
