/*
 * Map of traffic incidents: the layout holds the map fragment, and the action bar's reload item
 * asks that fragment to load the incidents again.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.fragments.ezmove.EzMoveSocialMapTrafficFragment;

/**
 * Hosts EzMoveSocialMapTrafficFragment: the incidents around the own position on a map.
 */
public class EzMoveSocialTrafficActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezmove_social_traffic);
		getSupportActionBar().setTitle(R.string.ezmove_social_traffic);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// R.id.reload is the id that onMenuItemSelected matches; order 1, shown in the bar only
		// when it fits.
		MenuItem item = menu.add(0, R.id.reload, 1, R.string.reload_incidents);
		item.setIcon(R.drawable.reload_icon);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.reload) {
			// The fragment comes from the layout set in onCreate and is found by its id there.
			EzMoveSocialMapTrafficFragment fragment = (EzMoveSocialMapTrafficFragment) getSupportFragmentManager()
					.findFragmentById(R.id.ezmovesocialtrafficfragment);
			fragment.refresh();
		}
		// Every item, reload included, still goes on to the default handling.
		return super.onMenuItemSelected(featureId, item);
	}
}
