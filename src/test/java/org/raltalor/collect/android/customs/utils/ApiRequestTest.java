/*
 * Sends requests through NetworkManagement to the local server and records each callback argument,
 * a response string or a VolleyError, in answers. The tests check that params travel inside the
 * encrypted token together with app_version and a correlation id, and that a complete URL bypasses
 * the API setting. They also check that a failed call reaches the failure callback and is reported
 * to appReportError. Finally, VerifyApiResponse must reject malformed answers with a toast and a
 * report for each rejection it checks.
 */
package org.raltalor.collect.android.customs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.nccmis.dataentry.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import apistub.ApiStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.TestApi;
import org.raltalor.collect.android.customs.models.network.NetworkModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by send's callbacks; since send waits for its request, answers.get(n) holds the
     * answer to the n-th send within a test.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * Returns only after finishRequests has run the main looper until the queued requests
     * finished, so the callback has run by then; params may be null.
     */
    private void send(String url, Map<String, String> params) throws InterruptedException {
        NetworkModel networkModel = new NetworkModel(app);
        networkModel.setURL(url);
        networkModel.setMessage("test request");
        networkModel.setParams(params);
        networkModel.setVolleyCallback(new NetworkManagement.VolleyCallback() {
            @Override
            public void onSuccessCallBack(String response) {
                answers.add(response);
            }

            @Override
            public void onFailureCallBack(VolleyError error) {
                answers.add(error);
            }
        });
        NetworkManagement.getInstance(app).sendStringRequest(networkModel);
        TestApi.finishRequests();
    }

    @Test
    public void requestsCarryTheirParamsInTheTokenAndPassVerification() throws Exception {
        ApiStub stub = TestApi.startStub(app);
        send("appCheckVersion", Collections.singletonMap("note", "a/b \"quoted\" é"));
        // The server decrypted the exact note, slash, quotes and accent included, from the token,
        // so params survive encryption and JSON intact; the app adds app_version and a
        // ten-character alphanumeric correlation_id.
        assertTrue(VerifyApiResponse.getInstance(app).verify("appCheckVersion", (String) answers.get(0)));
        assertEquals("a/b \"quoted\" é", stub.getLastParams().getString("note"));
        assertEquals("2.1", stub.getLastParams().getString("app_version"));
        assertTrue(stub.getLastParams().getString("correlation_id").matches("[A-Za-z0-9]{10}"));

        // a complete URL is sent as it is, whatever the API setting holds
        TestApi.useApi(app, stub.getApiUrl() + "nothing/");
        send(stub.getApiUrl() + "appConfig", null);
        assertTrue(VerifyApiResponse.getInstance(app).verify("appConfig", (String) answers.get(1)));
    }

    @Test
    public void aFailedRequestIsReportedThenHandedToTheFailureCallback() throws Exception {
        ApiStub stub = TestApi.startStub(app);
        // The server has no appUnknown call and answers 404, so the error callback runs, and the
        // server records the report of the failure.
        send("appUnknown", null);
        assertTrue(answers.get(0) instanceof VolleyError);
        assertEquals("API: appUnknown; RESPONSE: FAILURE", stub.getReportedErrors().get(0).getString("received_response"));
    }

    @Test
    public void badResponsesAreRejectedWithAToastAndAReport() throws Exception {
        ApiStub stub = TestApi.startStub(app);
        VerifyApiResponse verifier = VerifyApiResponse.getInstance(app);
        // Turns the API URL into the server's images URL, so verification can check whether the
        // named image exists there.
        String group = "{\"id\":\"g\",\"forms\":[\"f\"],\"name\":\"G\",\"image\":\"" + stub.getApiUrl().replace("s4i_api/Service1.svc/", "images/");
        String config = "{\"status\":\"success\",\"server_url\":\"s\",\"timestamp\":\"1\",\"form_groups_data\":[" + group;

        // Each of the first three is rejected for its own reason: an image the server lacks, an
        // empty forms array, and a failure status. The appOther call is rejected too but adds no
        // report, hence three reports below.
        assertFalse(verifier.verify("appConfig", config + "missing.png\"}]}"));
        assertFalse(verifier.verify("appConfig", config.replace("[\"f\"]", "[]") + "education.png\"}]}"));
        assertFalse(verifier.verify("appCheckVersion", "{\"status\":\"failure\",\"message\":\"down\"}"));
        assertFalse(verifier.verify("appOther", "{\"status\":\"success\"}"));
        // The reports are requests of their own, so they have to finish before the server's list
        // is counted.
        TestApi.finishRequests();

        // Only the latest toast is checked, the generic server error message.
        assertEquals(app.getString(R.string.some_error_with_server_msg), ShadowToast.getTextOfLatestToast());
        String reports = stub.getReportedErrors().toString();
        assertEquals(3, stub.getReportedErrors().size());
        assertTrue(reports.contains("No image exists at URL") && reports.contains("forms has no elements in array!")
                && reports.contains("status is not success!"));
    }
}
