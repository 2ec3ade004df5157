/*
 * Inflates the preference list from R.xml.settings, then gives the four numeric preferences their
 * min, default and max from Constants. Setting the range also sets each summary to the stored or
 * default value.
 */
package com.landalin.juicepro;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.landalin.utils.Constants;

/**
 * Settings screen that the wallpaper picker opens. It writes the settings that the engine reads
 * into Constants.SHARED_PREFS_NAME.
 */
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name has to be set before addPreferencesFromResource, so that the inflated
		// preferences read and write that file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(Constants.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		((NumberPreference) findPreference("objects_speed")).setRange(Constants.MIN_SPEED, Constants.DEF_SPEED,
				Constants.MAX_SPEED);
		((NumberPreference) findPreference("objects_numbers")).setRange(Constants.MIN_OBJECTS, Constants.DEF_OBJECTS,
				Constants.MAX_OBJECTS);
		((NumberPreference) findPreference("fruit_size")).setRange(Constants.MIN_FRUIT_SIZE, Constants.DEF_FRUIT_SIZE,
				Constants.MAX_FRUIT_SIZE);
		((NumberPreference) findPreference("ice_size")).setRange(Constants.MIN_ICE_SIZE, Constants.DEF_ICE_SIZE,
				Constants.MAX_ICE_SIZE);
	}
}
