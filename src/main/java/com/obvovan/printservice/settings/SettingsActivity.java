package com.obvovan.printservice.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obvovan.printservice.R;

/**
 * Settings screen of the print service (the printservice settingsActivity): licence, network
 * switch, permissions and version rows, inflated from res/xml/settings.xml.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_settings);
        addPreferencesFromResource(R.xml.settings);
    }
}
