/*
 * Opening screen: the activity has no layout of its own and only puts a MainMenuFragment into its
 * content view, which draws and handles the main menu.
 */
package com.inqbarna.citypass.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.fragments.MainMenuFragment;

public class MainMenuActivity extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Added only on first creation, so a restored fragment is not duplicated.
		if (savedInstanceState == null){
			// android.R.id.content is the activity's root view, so no setContentView call is
			// needed.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MainMenuFragment()).commit();
		}
	}
}
