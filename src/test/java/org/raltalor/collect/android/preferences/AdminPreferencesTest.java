/*
 * Checks admin access through both paths. The password dialog compares what is typed with admin_pw
 * in admin_prefs and switches the input type with its checkbox. A wrong password gives a toast;
 * the right one clears the field and opens AdminPreferencesActivity. The admin password
 * preference's scan button starts a barcode capture for a result, and the scanned text becomes the
 * new password.
 */
package org.raltalor.collect.android.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nccmis.dataentry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.raltalor.collect.android.customs.preference.ScannerEditTextPreference;
import org.raltalor.collect.android.customs.utils.CustomCommonMethods;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminPreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shows the dialog, types into its field, presses the positive button and idles the main
     * looper so that the toast or activity start has happened; returns the field so callers can
     * see whether it was cleared.
     */
    private EditText typePassword(AlertDialog dialog, String password) {
        dialog.show();
        EditText input = dialog.findViewById(R.id.editText);
        input.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return input;
    }

    @Test
    public void passwordDialogOpensAdminSettingsOnlyForTheRightPassword() {
        // Seeds the stored password that the dialog checks against.
        app.getSharedPreferences("admin_prefs", Context.MODE_PRIVATE).edit().putString("admin_pw", "secret").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = CustomCommonMethods.getAdminPasswordDialog(activity);
        dialog.show();

        CheckBox showPassword = dialog.findViewById(R.id.checkBox);
        EditText input = dialog.findViewById(R.id.editText);
        // Checked sets the input type to the password variation alone, and unchecked sets text
        // class plus that variation.
        showPassword.setChecked(true);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        showPassword.setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());

        typePassword(dialog, "wrong");
        assertEquals(app.getString(R.string.admin_password_incorrect), ShadowToast.getTextOfLatestToast());
        // A wrong password starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The right password clears the field and starts the admin settings.
        assertEquals("", typePassword(dialog, "secret").getText().toString());
        assertEquals(AdminPreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedQrCodeBecomesTheAdminPassword() {
        AdminPreferencesActivity admin = Robolectric.buildActivity(AdminPreferencesActivity.class).setup().get();
        ScannerEditTextPreference preference = (ScannerEditTextPreference) admin.findPreference("admin_pw");
        // Opens the preference's dialog, whose neutral button is the scan button.
        preference.showDialogOnPreferenceClick();
        Button scan = ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(app.getString(R.string.scan_qr), scan.getText());
        scan.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The scan is started for a result, so receiveResult below routes it to
        // AdminPreferencesActivity.onActivityResult with the matching request code; SCAN_RESULT is
        // the extra that IntentIntegrator reads as the contents.
        ShadowActivity.IntentForResult scanRequest = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scanRequest.intent.getComponent().getClassName());
        shadowOf(admin).receiveResult(scanRequest.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "qr-secret"));
        // Read straight from admin_prefs, proving setText persisted the value to that file.
        assertEquals("qr-secret", app.getSharedPreferences("admin_prefs", Context.MODE_PRIVATE).getString("admin_pw", null));

        // The scanned value then opens the admin settings from the password dialog.
        typePassword(CustomCommonMethods.getAdminPasswordDialog(admin), "qr-secret");
        assertEquals(AdminPreferencesActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }
}
