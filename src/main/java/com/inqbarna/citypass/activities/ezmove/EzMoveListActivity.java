/*
 * Hosts a new EzMoveListFragment in the content view under the ezMove title.
 */
package com.inqbarna.citypass.activities.ezmove;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.fragments.ezmove.EzMoveListFragment;
import com.inqbarna.citypass.model.CPPOI;

public class EzMoveListActivity extends SherlockFragmentActivity {

	
	public static Intent getCallingIntent(Context context, CPPOI poi) {
		Intent i = new Intent(context, EzMoveListActivity.class);
		return i ;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		
		getSupportActionBar().setTitle(R.string.ezMove);
		
		// Skipped on recreation because the fragment manager restores the fragment added the first
		// time, which avoids a duplicate.
		if (savedInstanceState == null){

			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, EzMoveListFragment.newInstance()).commit();
		}
			
	}
}
