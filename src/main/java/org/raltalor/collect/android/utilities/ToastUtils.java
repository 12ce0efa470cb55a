/*
 * Shows toasts on the application context from Collect.getInstance, so no activity is needed, but
 * Collect's onCreate must already have run.
 */
package org.raltalor.collect.android.utilities;

import android.widget.Toast;

import org.raltalor.collect.android.application.Collect;

public class ToastUtils {

    public static void showShortToast(int messageResource) {
        Toast.makeText(Collect.getInstance(), messageResource, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String message) {
        Toast.makeText(Collect.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
