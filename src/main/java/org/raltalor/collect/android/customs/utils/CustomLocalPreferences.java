/*
 * Typed getters and setters over the default SharedPreferences for a few app flags, the raw
 * form-groups JSON and a form-update timestamp. Each setter saves with apply(), which writes
 * asynchronously, and each getter supplies its own default for unset keys.
 */
package org.raltalor.collect.android.customs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CustomLocalPreferences {

    public static void setShouldForceUpgrade(Context context, boolean val) {

        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.putBoolean("should-force-upgrade", val);
        pref_editor.apply();
    }

    /**
     * Defaults to false, so no upgrade is forced until a value has been saved.
     */
    public static boolean getShouldForceUpgrade(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("should-force-upgrade", false);
    }

    public static void saveFormGroupsData(Context context, String formGroupsData) {

        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.putString("form-groups-data", formGroupsData);
        pref_editor.apply();
    }
    
    public static String getFormGroupsData(Context context) {
        // Returns an empty string when nothing was saved, which
        // CustomCommonMethods.getFormGroupsData turns into an empty group list.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("form-groups-data", "");
    }

    public static void saveFormUpdationsTimestamp(Context context, String val) {

        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.putString("form-updations-timestamp", val);
        pref_editor.apply();
    }

    public static String getFormUpdationsTimestamp(Context context) {
        // Stored and returned as an unparsed string; an empty string means none was saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("form-updations-timestamp", "");
    }

    public static void setCustomFirstRun(Context context, boolean isFirstRun) {

        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.putBoolean("custom-first-run", isFirstRun);
        pref_editor.apply();
    }

    public static boolean getCustomFirstRun(Context context) {
        // Defaults to true, so every run counts as the first until setCustomFirstRun(context,
        // false) is called.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("custom-first-run", true);
    }


}
