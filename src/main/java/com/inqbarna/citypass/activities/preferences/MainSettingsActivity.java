/*
 * Settings screen built from the main_settings XML resource; the framework saves the preferences,
 * and there is no code of its own here.
 */
package com.inqbarna.citypass.activities.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.inqbarna.citypass.R;

/**
 * The app's settings, kept in the default SharedPreferences ("auto_refresh" is read by ModelController).
 */
public class MainSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_settings);
	}
}
