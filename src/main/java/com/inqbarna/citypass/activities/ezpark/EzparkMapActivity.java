/*
 * Shows the EzPark map by putting an EzParkEntelFragment into the content view on first creation;
 * the fragment does everything else, and the activity sets no layout of its own.
 */
package com.inqbarna.citypass.activities.ezpark;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.fragment.EzParkEntelFragment;

/**
 * EzPark map screen. This build is the entel flavour (BuildConfig.FLAVOR), so the map is an
 * EzParkEntelFragment.
 */
public class EzparkMapActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Added only on first creation, so a restored fragment is not duplicated.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new EzParkEntelFragment()).commit();
		}
	}
}
