/*
 * Carries one request for NetworkManagement.sendStringRequest: the target as an API name or a
 * complete URL, a message, optional headers and params, and the callback that gets the body or the
 * VolleyError. Callers fill it through setters before sending; the constructor sets only context.
 */
package org.raltalor.collect.android.customs.models.network;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import org.raltalor.collect.android.customs.utils.NetworkManagement;

public class NetworkModel {

    private Activity activity;
    private Context context;
    private String URL;
    private String message;
    private Map<String, String> headerParams;
    private Map<String, String> params;
    private NetworkManagement.VolleyCallback volleyCallback;

    /**
     * setContext can replace this later; activity stays null unless setActivity is called, as in
     * the tests' send helper.
     */
    public NetworkModel(Context context) {
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public boolean hasCompleteURL() {
        return URL.startsWith("http://") || URL.startsWith("https://");
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, String> getHeaderParams() {
        return headerParams;
    }

    public void setHeaderParams(Map<String, String> headerParams) {
        this.headerParams = headerParams;
    }

    /**
     * May stay null, as when the tests send without params.
     */
    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public NetworkManagement.VolleyCallback getVolleyCallback() {
        return volleyCallback;
    }

    public void setVolleyCallback(NetworkManagement.VolleyCallback volleyCallback) {
        this.volleyCallback = volleyCallback;
    }
}
