package com.quanotra.valen.MagicLightningsDemo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, which the picker opens through R.xml.magiclightnings. It stores
 * into the preferences that the running engine listens to.
 */
public class MagicLightningsSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(MagicLightnings.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
	}
}
