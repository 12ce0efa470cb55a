/*
 * Runs one app start against the API given by the api.url system property. TestApi points the app
 * there, the entry activity is created, and finishRequests runs the main looper until the requests
 * are answered. It then prints the force-upgrade flag, the saved timestamp, each loaded group and
 * any toast. It asserts nothing, so it passes whatever the API answers unless something throws.
 */
package org.raltalor.collect.android;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.activities.custom.AppEntryActivity;
import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.customs.models.GroupModel;
import org.raltalor.collect.android.customs.utils.CustomLocalPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, against the API at -Dapi.url, and prints what it then holds.
 * Not a test: start.sh runs it (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, because the activity's requests use the API
        // setting and the request singletons that useApi resets.
        TestApi.useApi(app, System.getProperty("api.url"));
        Robolectric.buildActivity(AppEntryActivity.class).setup();
        // Without this the callbacks would not yet have run, and the lines below would print the
        // state from before the answers.
        TestApi.finishRequests();

        System.out.println("should force upgrade: " + CustomLocalPreferences.getShouldForceUpgrade(app));
        System.out.println("form updations timestamp: " + CustomLocalPreferences.getFormUpdationsTimestamp(app));
        for (GroupModel group : Collect.getInstance().getFormGroupsData()) {
            System.out.println("form group: " + group.getName() + " " + group.getForms());
        }
        // The app shows a toast, for example, when an answer fails verification, so a count above
        // zero points to a rejected response.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("toasts shown: " + ShadowToast.shownToastCount() + ", the latest: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
