/*
 * Rental map screen for one POI type. It inflates the layout that holds EzMoveRentalMapFragment,
 * reads the "POITypeId" extra and titles the action bar with that type's name. The reload menu
 * item refreshes the fragment found by its layout id.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.ezmove.EzMoveRentalMapFragment;

public class EzMoveRentalMapFragmentActivity extends SherlockFragmentActivity {

	private int POITypeId;
	private ModelController modelController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ezmove_rental_map);
		try {
			modelController = ModelController.getInstance();
			// Holds -1 when the extra is missing, and that id is still passed to the lookup.
			POITypeId = getIntent().getIntExtra("POITypeId", -1);

	        ActionBar actionBar = getSupportActionBar();
	        // Because setContentView runs before the try, the layout is inflated even when the
	        // lookup fails and the main menu is launched.
	        actionBar.setTitle(modelController.getPOITypeById(POITypeId).getName());
			
		} catch (ModelController.MyException e) {
			Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			e.printStackTrace();
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		  MenuItem item = menu.add(0, R.id.reload, 1, R.string.settings);
	        item.setIcon(R.drawable.reload_icon);
	        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	    return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == R.id.reload){
			EzMoveRentalMapFragment fragment = (EzMoveRentalMapFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.ezmoverentalmapfragment);
			
			// The cast assumes that the ezmoverentalmapfragment slot holds an
			// EzMoveRentalMapFragment; the item still goes on to super afterwards.
			fragment.refresh();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
