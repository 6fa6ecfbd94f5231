/*
 * Shows the app's settings screen and wires each preference to what it does. The preferences are
 * inflated from XML in onViewCreated, because onCreatePreferences is left empty. Reset FTU asks
 * for confirmation and then clears the stored dismissed flags in the default shared preferences.
 * The NFC scan toggle is passed to the application, and a further entry opens the system NFC
 * screen. Screen views and preference actions are reported to Analytics.
 */
package com.pellelix.myciti.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.R;
import com.pellelix.myciti.util.Analytics;

public class SettingsFragment extends PreferenceFragmentCompat {
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Returns null when the host is any other activity, so callers that dereference the result
     * need a MainActivity host.
     */
    public MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() :
                null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences are loaded in onViewCreated.
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes a MainActivity host, because getMainActivity gives null otherwise.
        getMainActivity().setTitle(R.string.title_screen_settings);
    }

    @Override
    public void onStart() {
        super.onStart();

        // An analytics failure is logged rather than thrown, so onStart still finishes normally.
        try {
            String screenName = getString(R.string.analytics_screen_settings);
            Analytics.sendScreenView(getActivity(), screenName);
        } catch (Exception e) {
            MyCitiApplication.logError(new RuntimeException(
                    "Failed to send analytics screen view: " + e.getMessage(),
                    e));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupPreferences();
    }

    /**
     * Runs from onViewCreated, so the listeners are set only after the XML preferences exist. It
     * looks up the FTU and scan-anywhere preferences by key without a null check, so both keys
     * must be in pref_general.
     */
    private void setupPreferences() {
        // Load preferences from xml file
        addPreferencesFromResource(R.xml.pref_general);

        // Reset FTU Preference
        Preference resetFtuPreference = findPreference(getString(R.string.pref_key_reset_ftu));
        // The click only opens a dialog. resetFtu runs only on OK, and Cancel just closes the
        // dialog.
        resetFtuPreference.setOnPreferenceClickListener(pref -> {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.pref_title_reset_ftu))
                    .setMessage(getString(R.string.pref_description_reset_ftu_dialog))
                    .setPositiveButton(android.R.string.ok,
                            (dialog, which) -> resetFtu())
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
            // Returning true marks the click as handled.
            return true;
        });

        // NFC Scan Anywhere Preference
        Preference nfcScanAnywherePreference = findPreference(getString(R.string.pref_key_nfc_scan_anywhere));
        // The cast needs a boolean-valued preference such as a switch or checkbox. Returning true
        // lets the preference save the new value after the application has been told.
        nfcScanAnywherePreference.setOnPreferenceChangeListener((pref, newValue) -> {
            boolean value = (Boolean) newValue;
            MyCitiApplication.setNfcScanAnywhere(getActivity(), value);
            Analytics.sendEventWithLabel("settings",
                    getString(R.string.pref_title_nfc_scan_anywhere), String.valueOf(value));
            return true;
        });

        // NFC System Settings
        Preference nfcSystemSettings = findPreference(getString(R.string.pref_key_system_nfc_settings));
        // Unlike the other two preferences, this entry may be absent from the XML, so it is
        // null-checked.
        if (nfcSystemSettings != null) {
            nfcSystemSettings.setOnPreferenceClickListener(pref -> {

                Analytics.sendEvent("preferences", "NFC system settings");

                // Below Jelly Bean nothing is opened, but the click is still reported to analytics
                // and marked handled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Android 4.1+ has NFC settings
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),
                                R.string.error_nfc_settings,
                                Toast.LENGTH_LONG).show();
                        MyCitiApplication.logError(new RuntimeException(
                                "Failed to start NFC settings activity: " + e.getMessage(), e));
                    }
                }
                return true;
            });
        }
    }

    /**
     * Only keys that already exist with the prefix are reset to false, and keys never written stay
     * absent. apply writes asynchronously.
     */
    private void resetFtu() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // The loop iterates a snapshot from getAll while the changes go to a separate editor, so
        // editing does not disturb the loop.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("dismissible_info_box_dismissed_")) {
                editor.putBoolean(key, false);
            }
        }
        editor.apply();
        Analytics.sendEvent("preferences", "Reset FTU");
    }
}
