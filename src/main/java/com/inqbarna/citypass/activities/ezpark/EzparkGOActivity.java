/*
 * Hosts the destination search tabs and keeps the city filter they share, which the tabs read
 * through getCurrentCityId().
 */
package com.inqbarna.citypass.activities.ezpark;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.fragments.ezpark.EzparkGOTabFragment;

/**
 * Destination search. The tabs return the chosen Place as the "Place" extra with RESULT_OK.
 */
public class EzparkGOActivity extends SherlockFragmentActivity {

	/**
	 * -1 until a city is chosen, meaning no city filter. It is not saved in the bundle, so it is
	 * -1 again after the activity is recreated.
	 */
	private int currentCityId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.destination);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new EzparkGOTabFragment()).commit();
		}
	}

	/**
	 * The city chosen in the spinner, -1 for any city. The tabs filter by it.
	 */
	public void setCurrentCityId(int cityId) {
		currentCityId = cityId;
	}

	public int getCurrentCityId() {
		return currentCityId;
	}
}
