package org.raltalor.collect.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.nccmis.dataentry.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import apistub.ApiStub;

import org.raltalor.collect.android.customs.utils.NetworkManagement;
import org.raltalor.collect.android.customs.utils.VerifyApiResponse;

/** Points the app's API setting at the stand-in and runs the app's requests to their end, as the host would. */
public final class TestApi {

    private static ApiStub stub;
    private static final AtomicInteger openRequests = new AtomicInteger();

    /** Starts the in-process stand-in on 127.0.0.1, once, and points the app at it. */
    public static ApiStub startStub(Context context) throws Exception {
        if (stub == null) {
            stub = new ApiStub(0, new File("stubs/api-data"), context.getString(R.string.encryption_key));
        }
        stub.getReportedErrors().clear();
        useApi(context, stub.getApiUrl());
        return stub;
    }

    /** Sets the API setting and gives this application fresh request singletons, whose requests are counted. */
    public static void useApi(Context context, String apiUrl) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("api-url", apiUrl).commit();
        for (Field field : new Field[] {NetworkManagement.class.getDeclaredField("mInstance"),
                VerifyApiResponse.class.getDeclaredField("verifyApiResponseObject")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        openRequests.set(0);
        NetworkManagement.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                openRequests.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                openRequests.decrementAndGet();
            }
        });
    }

    /** Runs the main looper, where Volley delivers, until every request sent has been answered and handled. */
    public static void finishRequests() throws InterruptedException {
        for (int i = 0; i < 600 && openRequests.get() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
