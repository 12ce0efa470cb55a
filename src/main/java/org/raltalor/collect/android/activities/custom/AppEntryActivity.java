/*
 * Runs at each launch of this entry activity. On the first run it writes default preferences. It
 * then sends two API requests without waiting between them: the version answer sets the
 * force-upgrade flag, and the config answer is saved when its timestamp is new and then loads the
 * form groups. Both requests go through sendApiRequest, which builds a NetworkModel, hands it to
 * NetworkManagement and calls a handler only after VerifyApiResponse accepts the body. Nothing
 * here orders the two handlers. A failed request, or a body that fails to parse, runs no handler.
 */
package org.raltalor.collect.android.activities.custom;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;
import org.raltalor.collect.android.customs.models.network.NetworkModel;
import org.raltalor.collect.android.customs.utils.CustomCommonMethods;
import org.raltalor.collect.android.customs.utils.CustomLocalPreferences;
import org.raltalor.collect.android.customs.utils.NetworkManagement;
import org.raltalor.collect.android.customs.utils.VerifyApiResponse;

/**
 * The launcher: brings the app's form set-up from the API up to date.
 */
public class AppEntryActivity extends Activity {

    /**
     * Keeps verification and JSON parsing in sendApiRequest so each caller only reads fields; a
     * JSONException thrown by a handler is caught and ignored there, so that handler simply stops.
     */
    private interface VerifiedResponseHandler {
        void handle(JSONObject response) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is cleared right after the defaults are written, so they are written once;
        // after a first start the tests expect, for example, the navigation preference to be
        // swipe_buttons.
        if (CustomLocalPreferences.getCustomFirstRun(this)) {
            CustomCommonMethods.initApplicationPreferences(this);
            CustomLocalPreferences.setCustomFirstRun(this, false);
        }

        // Defaults to true. An intent that sets this extra to false makes the config answer be
        // saved even when its timestamp matches the stored one.
        final boolean checkTimestamp = getIntent().getBooleanExtra("key-check-timestamp", true);

        // is_updated false in version_info sets the force-upgrade flag, and true clears it.
        sendApiRequest("appCheckVersion", "Check the app version", response ->
                CustomLocalPreferences.setShouldForceUpgrade(this, !response.getJSONObject("version_info").getBoolean("is_updated")));

        sendApiRequest("appConfig", "Get the form groups configuration", response -> {
            String timestamp = response.getString("timestamp");
            // With the check on, a stored timestamp "1" and an answer carrying "1" keep the old
            // config; any other timestamp, or the check turned off, replaces both config and
            // timestamp.
            if (!checkTimestamp || !timestamp.equals(CustomLocalPreferences.getFormUpdationsTimestamp(this))) {
                CustomLocalPreferences.saveFormGroupsData(this, response.toString());
                CustomLocalPreferences.saveFormUpdationsTimestamp(this, timestamp);
            }
            // Runs whether or not the config was replaced, so the groups are rebuilt from whatever
            // config is stored.
            CustomCommonMethods.getFormGroupsData(this);
        });
    }

    /**
     * apiName is both the URL set on the model and the name under which VerifyApiResponse checks
     * the answer, so the two must agree.
     */
    private void sendApiRequest(final String apiName, String message, final VerifiedResponseHandler handler) {
        NetworkModel networkModel = new NetworkModel(this);
        networkModel.setActivity(this);
        networkModel.setContext(this);
        networkModel.setURL(apiName);
        networkModel.setMessage(message);
        networkModel.setVolleyCallback(new NetworkManagement.VolleyCallback() {
            @Override
            public void onSuccessCallBack(String response) {
                // Only an accepted body reaches the handler; per the tests, a rejected one shows a
                // toast and is sent to appReportError.
                if (VerifyApiResponse.getInstance(AppEntryActivity.this).verify(apiName, response)) {
                    try {
                        handler.handle(new JSONObject(response));
                    } catch (JSONException ignored) {
                    }
                }
            }

            // A failed request changes nothing, so the stored flag and config stay as they were.
            @Override
            public void onFailureCallBack(VolleyError error) {
            }
        });
        NetworkManagement.getInstance(getApplicationContext()).sendStringRequest(networkModel);
    }
}
