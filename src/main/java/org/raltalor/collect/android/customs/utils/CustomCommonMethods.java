/*
 * Static helpers for request identifiers, device and connectivity checks, form-group lookup,
 * default settings, dialogs, token encryption and log sharing. Form-group data flows from the JSON
 * string stored by CustomLocalPreferences, through getFormGroupsData, into the Collect application
 * object. The two lookup methods re-run that parse on every call. getAdminPasswordDialog returns
 * its dialog unshown, while showAlertDialog shows its dialog right away. NetworkManagement calls
 * getEncryptedToken to build the token for each request's payload.
 */
package org.raltalor.collect.android.customs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.hypertrack.hyperlog.HyperLog;
import com.nccmis.dataentry.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.raltalor.collect.android.activities.custom.AppEntryActivity;
import org.raltalor.collect.android.application.Collect;
import org.raltalor.collect.android.customs.models.GroupModel;
import org.raltalor.collect.android.preferences.AdminPreferencesActivity;
import org.raltalor.collect.android.utilities.DialogUtils;
import org.raltalor.collect.android.utilities.ToastUtils;

public class CustomCommonMethods {

    /**
     * Builds a 10-character random string drawn from 62 letters and digits. nextFloat is in [0,1),
     * so the index stays within 0 to 61; for example 0.5f gives index 31.
     */
    public static String getCorrelationId() {
        final String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890" + "abcdefghijklmnopqrstuvwxyz";
        StringBuilder sBuilder = new StringBuilder();
        Random random = new Random();

        while (sBuilder.length() < 10) { // length of the random string.
            int index = (int) (random.nextFloat() * AlphaNumericString.length());
            sBuilder.append(AlphaNumericString.charAt(index));
        }

        return sBuilder.toString();
    }

    public static String getDeviceId(Context context) {
        String device_id = "";
        // Any exception from the settings lookup is swallowed, and the initial empty string is
        // returned instead.
        try {
            device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        return device_id;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager check = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when there is an active network that reports both available and connected;
        // with no active network, the null check short-circuits the other calls.
        return check.getActiveNetworkInfo() != null && check.getActiveNetworkInfo().isAvailable() &&
                check.getActiveNetworkInfo().isConnected();
    }

    /**
     * Parses the stored JSON, expecting an object with a form_groups_data array whose entries each
     * carry id, forms, name and image; the drawable id is always 0. A JSONException at any point
     * stops parsing but keeps the groups added so far. When nothing has been saved, the parse
     * fails at once and the list is empty. The list is stored on the Collect instance, and the
     * value read back from there is returned.
     */
    public static List<GroupModel> getFormGroupsData(Context context) {
        List<GroupModel> groups = new ArrayList<>();
        String formGroups = CustomLocalPreferences.getFormGroupsData(context);

        try {
            JSONObject formGroupsObj = new JSONObject(formGroups);
            JSONArray formGroupsArr = formGroupsObj.getJSONArray("form_groups_data");
            for (int i = 0; i < formGroupsArr.length(); i++) {

                JSONObject currentGroup = formGroupsArr.getJSONObject(i);
                groups.add(new GroupModel(currentGroup.getString("id"), getStringListFromJSONArray(currentGroup.getJSONArray("forms")), currentGroup.getString("name"), currentGroup.getString("image"),0));
            }
        }
        catch (JSONException ignored) {}

        Collect.getInstance().setFormGroupsData(groups);

        return Collect.getInstance().getFormGroupsData();
    }

    public static String[] getFormIdsArray(Context context, String formsGroupId) {

        // Re-parses the stored preferences on every call and matches ids case-insensitively; the
        // first match wins, and null means no group had that id.
        for(GroupModel group : getFormGroupsData(context)) {
            if(group.getId().equalsIgnoreCase(formsGroupId)) {
                return group.getForms().toArray(new String[group.getForms().size()]);
            }
        }

        return null;
    }

    public static String getFormsGroupName(Context context, String formsGroupId) {

        // Same lookup as getFormIdsArray, returning the name of the first case-insensitive id
        // match, or null.
        for(GroupModel group : getFormGroupsData(context)) {
            if(group.getId().equalsIgnoreCase(formsGroupId)) {
                return group.getName();
            }
        }

        return null;
    }

    /**
     * A JSONException from any element propagates to the caller instead of being skipped.
     */
    public static List<String> getStringListFromJSONArray(JSONArray jsonArr) throws JSONException {
        List<String> listItems = new ArrayList<>();
        for (int i = 0; i < jsonArr.length(); i++) {
            listItems.add(jsonArr.getString(i));
        }
        return listItems;
    }

    /**
     * Puts the glue only between elements: glue ", " and {"a","b","c"} give "a, b, c", one element
     * gives that element alone, and an empty array gives an empty result.
     */
    public static String joinStringArray(String glue, String[] arr) {
        String ret = "";
        if (arr.length > 0)
            ret = arr[0];
        for (int i = 1; i < arr.length; i++)
            ret += glue + arr[i];
        return ret;
    }

    public static void initApplicationPreferences(Context context) {

        // Writes these defaults unconditionally, overwriting any value already stored under the
        // same keys; apply() saves asynchronously.
        SharedPreferences.Editor pref_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref_editor.putBoolean("showSplash", true);
        pref_editor.putString("periodic_form_updates_check", context.getString(R.string.every_24_hours_value));
        pref_editor.putBoolean("automatic_update", true);
        pref_editor.putBoolean("hide_old_form_versions", true);
        pref_editor.putString("autosend", "wifi_and_cellular");
        pref_editor.putString("image_size", "medium");
        pref_editor.putString("font_size", "17");
        pref_editor.putString("appTheme", context.getString(R.string.app_theme_light));
        pref_editor.putString("navigation", "swipe_buttons");
        pref_editor.apply();
    }

    public static void showAlertDialog(Activity activity, String title, String message, String negativeBtnText, DialogInterface.OnClickListener negativeClickListener, String positiveBtnText, DialogInterface.OnClickListener positiveClickListener) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Not cancelable, so the back key and outside taps do not close it; only a button does.
        alertDialog.setCancelable(false);
        // The negativeBtnText button goes in the BUTTON_POSITIVE slot and is always added.
        // positiveBtnText goes in the BUTTON_NEGATIVE slot and only when it is not blank, so
        // passing null or blank positive text gives a one-button dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, negativeBtnText, negativeClickListener);
        if(positiveBtnText != null && !positiveBtnText.trim().isEmpty())
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, positiveBtnText, positiveClickListener);
        alertDialog.setIcon(android.R.drawable.ic_dialog_info);
        DialogUtils.showDialog(alertDialog, activity);
    }

    /**
     * Builds the admin password prompt but does not show it; the caller must show it. admin_pw is
     * read from the private admin_prefs file at click time, so a password changed after the dialog
     * is built is still the one checked.
     */
    public static AlertDialog getAdminPasswordDialog(Activity activity) {
        final SharedPreferences adminPreferences = activity.getSharedPreferences("admin_prefs", Context.MODE_PRIVATE);
        final AlertDialog passwordDialog = new AlertDialog.Builder(activity).create();
        passwordDialog.setTitle(activity.getString(R.string.enter_admin_password));
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialogbox_layout, null);
        passwordDialog.setView(view, 20, 10, 20, 10);
        final CheckBox checkBox = view.findViewById(R.id.checkBox);
        final EditText input = view.findViewById(R.id.editText);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switches the field's input type according to the checkbox state on every toggle.
                if (!checkBox.isChecked()) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        passwordDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        String pw = adminPreferences.getString("admin_pw", "");
                        // Exact, case-sensitive match against the stored password, which defaults
                        // to empty when none is set. On a match, the admin settings open and the
                        // field is cleared before dismissing; otherwise only a toast is shown.
                        if (pw.compareTo(value) == 0) {
                            Intent i = new Intent(activity
                                    .getApplicationContext(), AdminPreferencesActivity.class);
                            activity.startActivity(i);
                            input.setText("");
                            passwordDialog.dismiss();
                        } else {
                            ToastUtils.showShortToast(R.string.admin_password_incorrect);
                        }
                    }
                });
        passwordDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        input.setText("");
                    }
                });
        // Asks for the soft keyboard whenever the dialog window has focus, so typing can start at
        // once.
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return passwordDialog;
    }

    public static void syncAllFormsData(Activity activity) {

        // Restarts the entry activity with key-check-timestamp set to false;
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of it in the task.
        Intent intent = new Intent(activity, AppEntryActivity.class);
        intent.putExtra("key-check-timestamp", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static String getEncryptedToken(Context context, Map<String, String> params) {

        // Serializes params as a JSON object and encrypts it with the key from string resources;
        // any failure returns an empty string rather than throwing.
        JSONObject jsonObject = new JSONObject(params);
        String jsonString = jsonObject.toString();
        String encryptedStr = "";
        try {

            encryptedStr = new EncryptionUtils().encrypt(jsonString, context.getString(R.string.encryption_key));
        }
        catch(Exception ignored) {}
        return encryptedStr;
    }

    public static boolean shareLogs(Context context) {

        try {

            File logsFile = HyperLog.getDeviceLogsInFile(context);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setType("vnd.android.cursor.dir/email");
            String to[] = {"support@mail.example"};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, to);
            // the attachment
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, file URIs handed to other apps trigger FileUriExposedException.
                // The log file is therefore shared through the FileProvider authority, with read
                // access granted by the flag set above.
                Uri contentUri = FileProvider.getUriForFile(context, "com.nccmis.dataentry.provider", logsFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            }
            else {
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logsFile));
            }
            // the mail subject
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Supportive Supervision Logs");
            context.startActivity(Intent.createChooser(sendIntent, "Share Logs..."));
            // True means only that the chooser was started; any exception along the way returns
            // false instead.
            return true;
        }
        catch (Exception ignored) {
        }
        return false;
    }

    public static String getVersionInfo() {
        // The revision string resource must have at least six characters, otherwise substring
        // throws; a revision such as 1a2b3c4d yields G-1a2b3c.
        return "App Version: 2.1.P G-" + Collect.getInstance().getString(R.string.GIT_COMMIT_REVISION).substring(0, 6);
    }
}
