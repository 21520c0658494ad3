/*
 * Info screen for one POI type, launched through getCallingIntent with a "POIType" id and a
 * showMap flag. onCreate looks up the type, titles the action bar and inflates the layout. When
 * showMap is true, the options menu gets a map item that opens EzMoveTaxiActivity for the same
 * type. If the lookup fails, the user returns to the main menu and this screen finishes.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.model.POIType;

public class EzMoveInfoActivity extends SherlockFragmentActivity {

	/**
	 * Set in onCreate, which runs before the options menu is built, so the menu sees the intent's
	 * value; it stays false if the lookup throws.
	 */
	private boolean showMap = false ;
	private POIType poiType;
	
	public static Intent getCallingIntent(Context c, boolean showMap, int poiId){
		
		Intent i = new Intent(c, EzMoveInfoActivity.class);
		i.putExtra("showMap", showMap);
		i.putExtra("POIType", poiId);
		return i ;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (showMap) {
			menu.add(0, R.id.show_map, 1, R.string.settings).setIcon(R.drawable.go_map).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.show_map:
			Intent i = new Intent(this, EzMoveTaxiActivity.class);
			// The taxi screen reads the id under "POITypeId", not the "POIType" key used to start
			// this activity.
			i.putExtra("POITypeId", poiType.getId());
			startActivity(i);
			return true ;
		default:
			return super.onOptionsItemSelected(item);
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			poiType = ModelController.getInstance().getPOITypeById(getIntent().getIntExtra("POIType", -1));

			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle(this.getResources().getString(R.string.info) + " " + poiType.getName());
			
			setContentView(R.layout.ezmove_info);
			
			showMap = getIntent().getBooleanExtra("showMap", false);
		} catch (ModelController.MyException e) {
			Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			e.printStackTrace();
			finish();
		}	
	}
	
}
