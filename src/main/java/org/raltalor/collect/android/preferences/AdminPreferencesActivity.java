/*
 * Builds the admin settings screen from the admin_preferences XML and writes a scanned code into
 * the admin_pw preference when a scan returns here.
 */
package org.raltalor.collect.android.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nccmis.dataentry.R;

/**
 * The admin settings, kept in the admin_prefs shared preferences.
 */
public class AdminPreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before addPreferencesFromResource so that the preferences it loads read and
        // write this file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("admin_prefs");
        addPreferencesFromResource(R.xml.admin_preferences);
    }

    /**
     * Takes the result of the scan that the admin password preference started
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan has no contents, and a result for any other request code yields null;
        // both fall through to the default handling. setText also persists the value, which the
        // test reads back from admin_prefs.
        if (result != null && result.getContents() != null) {
            ((EditTextPreference) findPreference("admin_pw")).setText(result.getContents());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
