/*
 * Map screen for one POI type. onCreate reads the "POITypeId" extra and titles the action bar with
 * that type's name, while the content comes from the EzMoveMapFragment in the layout. A Flurry
 * session is opened in onStart and closed in onStop, so each visible period counts as one session.
 * The reload menu item asks that fragment to refresh.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.ezmove.EzMoveMapFragment;

public class EzMoveBaseActivity extends SherlockFragmentActivity{

	/**
	 * Holds -1 when the intent carries no POITypeId extra; other code reads it through
	 * getPOITypeId.
	 */
	private int POITypeId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ezmove_map);
			POITypeId = getIntent().getIntExtra("POITypeId", -1);

	        ActionBar actionBar = getSupportActionBar();
	        actionBar.setTitle(ModelController.getInstance().getPOITypeById(POITypeId).getName());
	        

			
		} catch (ModelController.MyException e) {
			// If the lookup fails, the main menu is started with CLEAR_TOP, which removes the
			// activities stacked above an existing instance of it.
			Intent intent = new Intent(getApplicationContext(), MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onStart() {
    	super.onStart();
    	// The key is read from resources on each start, through a new ProjectConfigs wrapper.
    	FlurryAgent.onStartSession(this,  CityPassApplication.getConfigs().getFlurryKey());
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }

	public int getPOITypeId() {
		return POITypeId;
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
			EzMoveMapFragment fragment = (EzMoveMapFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.ezmovekmapfragment);
			
			fragment.refresh();
		}
		// Reload is handled here but the item is still passed to super, so the return value comes
		// from the base class.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();	
	}
	
}
