/*
 * Lists the titles of the current itinerary's travel points in the order the itinerary returns
 * them, one plain text row each. The action-bar title text is set but not displayed, because title
 * display is turned off first.
 */
package com.inqbarna.citypass.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.TravelPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteIndicationsActivity extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_indications);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(R.string.route_indications);
		List<String> indications = new ArrayList<String>();
		// Reads the itinerary from the ModelController obtained via initInstance, so the list
		// shows whatever itinerary is current when the screen is created and is not refreshed
		// afterwards.
		for (TravelPoint tp : ModelController.initInstance().getItinerary().getTravelPoints())
			indications.add(tp.getTitle());
		((ListView) findViewById(R.id.indications)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, indications));
	}
}
