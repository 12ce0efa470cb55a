/*
 * Singleton that sends requests as Volley POST string requests. Each request gets device and
 * correlation identifiers in its headers and in an encrypted token built from the payload.
 * sendStringRequest resolves the URL, logs through HyperLog and routes the outcome to the
 * NetworkModel's callback. Failures of any endpoint other than appReportError are also reported
 * through VerifyApiResponse, which sends its report back through this class.
 */
package org.raltalor.collect.android.customs.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hypertrack.hyperlog.HyperLog;

import java.util.HashMap;
import java.util.Map;

import org.raltalor.collect.android.customs.models.network.NetworkModel;

public class NetworkManagement {
	
	private RequestQueue mRequestQueue;
	/**
	 * Static and set only when the singleton is first built, so later getInstance calls keep the
	 * first context.
	 */
	private static Context mContext;
	private static NetworkManagement mInstance;

	private NetworkManagement(Context context) {
		mContext = context;
		// mContext must be assigned first because getRequestQueue reads it.
		mRequestQueue = getRequestQueue();
	}

	public interface VolleyCallback{
		void onSuccessCallBack(String response);
		void onFailureCallBack(VolleyError error);
	}

	public static synchronized NetworkManagement getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NetworkManagement(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Uses the application context so the queue does not hold on to the caller's Activity.
			mRequestQueue = Volley.newRequestQueue(mContext
					.getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// Each request gets an initial timeout of 0 ms and a retry count of -1, and is never
		// served from Volley's cache.
		req.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		req.setShouldCache(false);
		getRequestQueue().add(req);
	}

	public void sendStringRequest(final NetworkModel networkModel) {
		
		// A model flagged as complete is used as it is; otherwise its path is appended to the
		// api-url preference or its default, so path appConfig becomes that base followed by
		// appConfig.
		String requestURL = networkModel.hasCompleteURL() ? networkModel.getURL() : PreferenceManager.getDefaultSharedPreferences(mContext).getString("api-url", "http://api.collect.example/s4i_api/Service1.svc/") + networkModel.getURL();

		// One correlation id per request, shared by the log lines, headers and token so they can
		// be matched up.
		final String correlationID = CustomCommonMethods.getCorrelationId();
		final String device_id = CustomCommonMethods.getDeviceId(mContext);

		HyperLog.d("MESSAGE", device_id + "@" + correlationID + " -> " + networkModel.getMessage());

		HyperLog.d("URL", requestURL);

		StringRequest stringReq = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				HyperLog.d("RESPONSE", device_id + "@" + correlationID + " -> "  + response);

				networkModel.getVolleyCallback().onSuccessCallBack(response);
			}

		},
		new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					HyperLog.d("VOLLEYERROR", device_id + "@" + correlationID + " -> " + error.toString());

					// Failures of the error-report call itself are not reported again; otherwise
					// each failed report would send another report.
					if(!networkModel.getURL().equalsIgnoreCase("appReportError")) {
						VerifyApiResponse.getInstance(mContext).reportError(networkModel.getURL(), "FAILURE", error.getMessage());
					}

					networkModel.getVolleyCallback().onFailureCallBack(error);

				}

		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				HyperLog.d( "REQUEST PARAMS", device_id + "@" + correlationID + " -> " + params.toString());
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Caller headers go in first, so the fixed keys override any of the same name. In
				// the payload the order is reversed, so caller params override the fixed values.
				// For example, a caller param app_version=3 ends up in the token while the header
				// still says 2.1.
				Map<String, String> headerParams = new HashMap<String, String>();

				if(networkModel.getHeaderParams() != null)
					headerParams.putAll(networkModel.getHeaderParams());

				headerParams.put("device_id", device_id);
				headerParams.put("correlation_id", correlationID);
				headerParams.put("app_version", "2.1");
				headerParams.put("Content-Type", "application/x-www-form-urlencoded");

				Map<String, String> payloadParams = new HashMap<String, String>();
				payloadParams.put("device_id", device_id);
				payloadParams.put("correlation_id", correlationID);
				payloadParams.put("app_version", "2.1");

				if(networkModel.getParams() != null)
					payloadParams.putAll(networkModel.getParams());

				headerParams.put("token", CustomCommonMethods.getEncryptedToken(mContext, payloadParams));

				// the token is left out of the log
				Map<String, String> loggedHeaderParams = new HashMap<String, String>(headerParams);
				loggedHeaderParams.remove("token");
				HyperLog.d("REQUEST HEADER PARAMS", device_id + "@" + correlationID + " -> " + loggedHeaderParams.toString());

				return headerParams;
			}
		};

		// Adding request to volley request queue
		addToRequestQueue(stringReq);
	}
}
