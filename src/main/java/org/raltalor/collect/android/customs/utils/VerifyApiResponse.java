/*
 * Validates JSON responses from the appCheckVersion and appConfig endpoints and reports failures
 * back to the server. verify dispatches by endpoint name, and the checks signal problems by
 * throwing. verify turns any exception into a toast, an error report and a false result. Config
 * checks also confirm that each group's image URL answers a HEAD request, on a worker thread the
 * caller waits for. reportError builds a NetworkModel and sends it through NetworkManagement.
 */
package org.raltalor.collect.android.customs.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.nccmis.dataentry.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.raltalor.collect.android.customs.models.network.NetworkModel;
import org.raltalor.collect.android.utilities.ToastUtils;

public class VerifyApiResponse {

    private Context mContext;

    private static VerifyApiResponse verifyApiResponseObject = null;

    private VerifyApiResponse(Context context) {
        // Keeps only the application context, since the singleton outlives any Activity passed in.
        mContext = context.getApplicationContext();
    }

    public static VerifyApiResponse getInstance(Context context) {
        // The first context passed creates the instance; later calls return that instance
        // unchanged.
        if (verifyApiResponseObject == null) {
            verifyApiResponseObject = new VerifyApiResponse(context);
        }
        return verifyApiResponseObject;
    }

    /**
     * Endpoint names match case-insensitively; any other name returns false with no checks and no
     * report. On failure, the raw response and the exception message are reported.
     */
    public boolean verify(String apiName, String response) {

        try {

            if(apiName.equalsIgnoreCase("appCheckVersion")) {
                return verifyApiCheckVersionResponse(response);
            }
            else if(apiName.equalsIgnoreCase("appConfig")) {
                return verifyApiConfigResponse(response);
            }

        } catch (Exception e) {
            ToastUtils.showLongToast(mContext.getString(R.string.some_error_with_server_msg));
            reportError(apiName, response, e.getMessage());
            return false;
        }

        return false;
    }

    private boolean verifyApiConfigResponse(String response) throws Exception {

        JSONObject jsonObject = new JSONObject(response);

        // Any status other than success, compared case-insensitively, fails. message is read
        // first, so an empty message fails with its own error instead.
        if(!verifyStringNotEmptyNotNull(jsonObject, "status").equalsIgnoreCase("success")) {
            String message = verifyStringNotEmptyNotNull(jsonObject, "message");
            throw new Exception("status is not success!");
        }

        JSONArray jsonFormGroupsArray = verifyJSONArrayNotEmptyNotNull(jsonObject, "form_groups_data");

        // Each group needs a non-empty id and name, a non-empty forms array without blank entries,
        // and an image URL that answers; the values are read only to check them.
        for(int i=0; i < jsonFormGroupsArray.length(); i++) {
            JSONObject  currentFormGrp = jsonFormGroupsArray.getJSONObject(i);

            String currentId = verifyStringNotEmptyNotNull(currentFormGrp, "id");
            JSONArray currentForms = verifyJSONArrayNotEmptyNotNull(currentFormGrp, "forms");
            String currentFormImage = verifyStringNotEmptyNotNull(currentFormGrp, "image");
            // One blocking network check per group, so a config with many groups waits for each in
            // turn.
            verifyImageExists(currentFormImage);
            String currentFormName = verifyStringNotEmptyNotNull(currentFormGrp, "name");
        }

        // Top-level server_url and timestamp must be present and non-blank; the method returns
        // true only when nothing threw.
        String currServerUrl = verifyStringNotEmptyNotNull(jsonObject, "server_url");
        String currTimestamp = verifyStringNotEmptyNotNull(jsonObject, "timestamp");

        return true;
    }

    private boolean verifyApiCheckVersionResponse(String response) throws Exception {

        JSONObject jsonObject = new JSONObject(response);

        if(!verifyStringNotEmptyNotNull(jsonObject, "status").equalsIgnoreCase("success")) {
            String message = verifyStringNotEmptyNotNull(jsonObject, "message");
            throw new Exception("status is not success!");
        }

        // version_info must be an object with a boolean is_updated and a non-blank latest_version;
        // a missing key throws from the JSON getter.
        JSONObject jsonVersionInfoObject = jsonObject.getJSONObject("version_info");
        boolean verifyIsUpdated = jsonVersionInfoObject.getBoolean("is_updated");
        String latestVersionName = verifyStringNotEmptyNotNull(jsonVersionInfoObject, "latest_version");

        return true;
    }

    /**
     * Runnable that records 1 when a HEAD request to the trimmed URL returns a code below 400, and
     * 0 otherwise. Redirects are not followed, so a 3xx answer counts as existing; any exception,
     * such as a malformed URL, records 0.
     */
    private class VerifyImageExistence implements Runnable {

        private String url;
        private int result;

        public VerifyImageExistence(String url) {
            this.url = url;
            this.result = 0;
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(this.url.trim()).openConnection();
                con.setInstanceFollowRedirects(false);
                con.setRequestMethod("HEAD");
                if(con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST)
                    this.result = 1;
                else
                    this.result = 0;
            }
            catch (Exception e) {
                this.result = 0;
            }
            finally {
                if(con != null)
                    con.disconnect();
            }
        }

        public int getResult() {
            return this.result;
        }
    }

    private boolean verifyImageExists(String imageURL) throws Exception {

        VerifyImageExistence obj = new VerifyImageExistence(imageURL);
        // The request runs on a separate thread because Android throws
        // NetworkOnMainThreadException for network use on the main thread. join still blocks the
        // caller until the check finishes, and it makes the worker's result visible here.
        Thread thread = new Thread(obj);
        thread.start();
        thread.join();

        if(obj.getResult() == 1) {
            return true;
        }
        else {
            throw new Exception("No image exists at URL: " + imageURL);
        }
    }

    private JSONArray verifyJSONArrayNotEmptyNotNull(JSONObject jsonObject, String key) throws Exception {

        JSONArray jsonArray = jsonObject.getJSONArray(key);

        // An empty array fails, and so does any element that is blank after trimming; for example,
        // a forms array holding a and a single space fails on the second element.
        if(jsonArray.length() == 0) {
            throw new Exception(key + " has no elements in array!");
        }

        for(int i=0; i < jsonArray.length(); i++) {
            if(jsonArray.getString(i).trim().isEmpty())
                throw new Exception(key + " has empty element!");
        }

        return jsonArray;
    }

    private String verifyStringNotEmptyNotNull(JSONObject jsonObject, String key) throws Exception {

        // getString throws when the key is missing, and a whitespace-only value counts as empty.
        String val = jsonObject.getString(key);

        if(val.trim().isEmpty())
            throw new Exception(key + " is empty!");

        return val;
    }

    /**
     * Reports API and response pair causing errors to the server
     * @param api
     * @param response
     * @param error is the error received in the response
     * @return is always false
     */
    public boolean reportError(String api, String response, String error) {

        Map<String, String> paramsMap = new HashMap<>();
        // The api name and raw response are joined into one field, for example API: appConfig;
        // RESPONSE: followed by the body.
        paramsMap.put("received_response", "API: " + api + "; RESPONSE: " + response);
        paramsMap.put("error_in_response", error);

        // Posts to the relative appReportError path with empty callbacks, so the outcome is
        // ignored; NetworkManagement does not report failures of this path.
        NetworkModel networkModel = new NetworkModel(mContext);
        networkModel.setActivity(null);
        networkModel.setContext(mContext);
        networkModel.setURL("appReportError");
        networkModel.setMessage("Report error received in the response");
        networkModel.setHeaderParams(null);
        networkModel.setParams(paramsMap);
        networkModel.setVolleyCallback(new NetworkManagement.VolleyCallback() {
            @Override
            public void onSuccessCallBack(String response) {
            }

            @Override
            public void onFailureCallBack(VolleyError error) {
            }
        });

        // send request
        NetworkManagement.getInstance(mContext).sendStringRequest(networkModel);

        return false;
    }
}
