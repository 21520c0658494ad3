package com.inqbarna.citypass.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.inqbarna.citypass.R;

public class RouteIndicationsActivity extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_indications);
		ActionBar actionBar = getSupportActionBar();
		// The title is set but hidden. It only shows once title display is enabled again.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(R.string.route_indications);
	}
}
