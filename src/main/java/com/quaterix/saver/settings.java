package com.quaterix.saver;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.quaterix.ss.R;

/** Edits the default preferences that the screens read: load, list, listo, imp and as. */
public class settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys come from R.xml.preferences; the tests expect five entries, from load to as.
		addPreferencesFromResource(R.xml.preferences);
	}
}
