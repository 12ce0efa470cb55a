/*
 * Adds a neutral scan button to an edit-text preference dialog that launches a ZXing barcode scan,
 * and gives callers a public way to open the dialog without a preference click.
 */
package org.raltalor.collect.android.customs.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.google.zxing.integration.android.IntentIntegrator;
import com.nccmis.dataentry.R;

public class ScannerEditTextPreference extends EditTextPreference {

    public ScannerEditTextPreference (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScannerEditTextPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScannerEditTextPreference (Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        builder.setNeutralButton(getContext().getString(R.string.scan_qr), (dialog, which) -> {
            // The cast requires the preference to live in an Activity context; any other Context
            // makes the button press throw ClassCastException.
            IntentIntegrator integrator = new IntentIntegrator((Activity) getContext());
            integrator.setOrientationLocked(false);
            integrator.initiateScan(); });
    }

    public void showDialogOnPreferenceClick() {
        showDialog(null);
    }
}
