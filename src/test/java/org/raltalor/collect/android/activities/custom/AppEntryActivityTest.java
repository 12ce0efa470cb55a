/*
 * Checks the entry activity against the local API server that TestApi starts. That server's
 * appConfig timestamp is the last-modified time of its config.json. One test covers a first start:
 * defaults written, first-run and force-upgrade flags cleared, timestamp saved and groups loaded.
 * The other shows that a matching timestamp keeps the saved config, and that starting again with
 * the intent launched by syncAllFormsData saves the fresh config anyway.
 */
package org.raltalor.collect.android.activities.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.TestApi;
import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.customs.utils.CustomCommonMethods;
import org.raltalor.collect.android.customs.utils.CustomLocalPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Equals the timestamp the server puts in its appConfig answer, String.valueOf of
     * config.json's lastModified, so a test can seed a matching value or compare the saved one.
     */
    private final String stubTimestamp = String.valueOf(new File("stubs/api-data/config.json").lastModified());

    @Test
    public void firstStartSetsDefaultsVersionFlagAndFormGroups() throws Exception {
        TestApi.startStub(app);
        // Set to true first so that the false read below proves the version answer cleared it,
        // rather than a default.
        CustomLocalPreferences.setShouldForceUpgrade(app, true);

        Robolectric.buildActivity(AppEntryActivity.class).setup();
        TestApi.finishRequests();

        assertEquals("swipe_buttons", PreferenceManager.getDefaultSharedPreferences(app).getString("navigation", null));
        assertFalse(CustomLocalPreferences.getCustomFirstRun(app));
        assertFalse(CustomLocalPreferences.getShouldForceUpgrade(app));
        assertEquals(stubTimestamp, CustomLocalPreferences.getFormUpdationsTimestamp(app));
        // Index 2 is the third group in the server's config.json.
        assertEquals("Child Protection", Collect.getInstance().getFormGroupsData().get(2).getName());
    }

    @Test
    public void unchangedTimestampKeepsTheConfigUnlessAllFormsDataIsSynced() throws Exception {
        TestApi.startStub(app);
        // An empty group list, different from the server's config, so any overwrite would show.
        String savedConfig = "{\"form_groups_data\":[]}";
        CustomLocalPreferences.saveFormGroupsData(app, savedConfig);
        CustomLocalPreferences.saveFormUpdationsTimestamp(app, stubTimestamp);

        // The saved timestamp equals the server's and the check is on by default, so the config
        // answer must leave savedConfig untouched.
        Activity entry = Robolectric.buildActivity(AppEntryActivity.class).setup().get();
        TestApi.finishRequests();
        assertEquals(savedConfig, CustomLocalPreferences.getFormGroupsData(app));

        CustomCommonMethods.syncAllFormsData(entry);
        // Starts the entry activity again with the intent that syncAllFormsData launched; the
        // assertions below expect the config to be saved despite the equal timestamp.
        Robolectric.buildActivity(AppEntryActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        TestApi.finishRequests();
        assertTrue(CustomLocalPreferences.getFormGroupsData(app).contains("Child Protection"));
        // Three groups, as in the server's config, in place of the empty list saved at the start.
        assertEquals(3, Collect.getInstance().getFormGroupsData().size());
    }
}
