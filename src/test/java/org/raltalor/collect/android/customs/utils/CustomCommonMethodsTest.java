/*
 * Exercises CustomCommonMethods under Robolectric. It covers form groups parsed from the saved
 * config and their lookups by id, the alert dialog's text and buttons, and the version string with
 * the build's commit. It also covers the test data set, string joining, the connectivity check,
 * and sharing the log file by email through a file provider.
 */
package org.raltalor.collect.android.customs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.hypertrack.hyperlog.HyperLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.customs.models.GroupModel;
import org.raltalor.collect.android.customs.tests.TestData;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomCommonMethodsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void formGroupsComeFromTheSavedConfig() {
        // Two groups, edu with f1 and f2 and gen with f3; the lookups below read this saved
        // string.
        CustomLocalPreferences.saveFormGroupsData(app, "{\"form_groups_data\":["
                + "{\"id\":\"edu\",\"forms\":[\"f1\",\"f2\"],\"name\":\"Education\",\"image\":\"a\"},"
                + "{\"id\":\"gen\",\"forms\":[\"f3\"],\"name\":\"Gender\",\"image\":\"b\"}],\"timestamp\":\"1\"}");

        assertEquals(2, CustomCommonMethods.getFormGroupsData(app).size());
        // "EDU" finds the group with id "edu", so this lookup ignores case; an unknown id gives
        // null from both lookups.
        assertArrayEquals(new String[] {"f1", "f2"}, CustomCommonMethods.getFormIdsArray(app, "EDU"));
        assertEquals("Gender", CustomCommonMethods.getFormsGroupName(app, "gen"));
        assertNull(CustomCommonMethods.getFormIdsArray(app, "none"));
        assertNull(CustomCommonMethods.getFormsGroupName(app, "none"));

        // An empty saved config yields an empty list rather than an exception.
        CustomLocalPreferences.saveFormGroupsData(app, "");
        assertTrue(CustomCommonMethods.getFormGroupsData(app).isEmpty());
    }

    @Test
    public void alertDialogShowsItsTextAndButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The third text becomes the positive button and the fifth the negative one.
        CustomCommonMethods.showAlertDialog(activity, "Title", "Message", "Close", null, "Retry", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Message", shadowOf(dialog).getMessage());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        // A single space as the negative text hides that button, leaving a one-button dialog.
        CustomCommonMethods.showAlertDialog(activity, "One button", "Message", "Close", null, " ", null);
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void versionInfoEndsWithTheBuildsGitCommit() throws Exception {
        // Needs git on the path and a repository checkout; the expected string ends with "G-" and
        // the first six characters of HEAD's hash.
        Process git = new ProcessBuilder("git", "rev-parse", "HEAD").start();
        String head = new String(git.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals("App Version: 2.1.P G-" + head.substring(0, 6), CustomCommonMethods.getVersionInfo());
    }

    @Test
    public void testDataHoldsFiveGroups() {
        List<GroupModel> groups = TestData.getInstance().getGroupsTestList();
        // Five groups, the fifth named Gender.
        assertEquals(5, groups.size());
        assertEquals("Gender", groups.get(4).getName());
    }

    @Test
    public void helpers() {
        assertEquals("a, b, c", CustomCommonMethods.joinStringArray(", ", new String[] {"a", "b", "c"}));
        // An empty array joins to the empty string.
        assertEquals("", CustomCommonMethods.joinStringArray(", ", new String[0]));

        // Robolectric starts with an active network; clearing the active network info turns the
        // check false.
        assertTrue(CustomCommonMethods.checkInternetConnection(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(CustomCommonMethods.checkInternetConnection(app));
    }

    @Test
    public void shareLogsSendsTheLogsFileByEmailThroughTheFileProvider() throws Exception {
        // Logs a known line first so the shared file has content to search for.
        HyperLog.d("MESSAGE", "device@correlation -> a logged line");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // shareLogs returns true and starts an intent that carries the email intent in
        // EXTRA_INTENT, as a chooser does.
        assertTrue(CustomCommonMethods.shareLogs(activity));
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"support@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Supportive Supervision Logs", email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri logs = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI under the provider's logs path, and reading it back
        // through the content resolver must give the logged line in the D/TAG: message form.
        assertEquals("content://com.nccmis.dataentry.provider/logs/device_logs.txt", logs.toString());
        try (InputStream in = app.getContentResolver().openInputStream(logs)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("D/MESSAGE: device@correlation -> a logged line"));
        }
    }
}
