/*
 * Shows a dialog only while its activity is present and neither finishing nor destroyed.
 */
package org.raltalor.collect.android.utilities;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils {

    public static void showDialog(Dialog dialog, Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }
}
