/*
 * Hosts an EzMoveItineraryFragment for the CPPOI that getCallingIntent stores as the "POI" extra,
 * placed directly in the content view under the ezMove title.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.fragments.ezmove.EzMoveItineraryFragment;
import com.inqbarna.citypass.model.CPPOI;

public class EzMoveItineraryActivity extends SherlockFragmentActivity {
	
	public static Intent getCallingIntent(Context context, CPPOI poi) {
		Intent i = new Intent(context, EzMoveItineraryActivity.class);
		i.putExtra("POI" , poi) ;
		return i ;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		
		getSupportActionBar().setTitle(R.string.ezMove);
		
		// Adds the fragment only on first creation; after recreation the fragment manager restores
		// the existing one, and adding it again would stack a duplicate.
		if (savedInstanceState == null){

			CPPOI poi = (CPPOI) getIntent().getExtras().getSerializable("POI");
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, EzMoveItineraryFragment.newInstance(poi)).commit();
		}
			
	}
	
}
