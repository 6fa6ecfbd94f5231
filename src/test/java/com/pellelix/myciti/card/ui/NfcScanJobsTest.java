/*
 * Robolectric tests of how MainActivity reacts to a tapped NFC tag and to NFC being switched off.
 * tagIntent builds a tech-discovered intent that carries a tag from CardRulesTest.isoDepTag. nfc
 * declares the NFC feature and sets the adapter shadow's enabled state, and every test calls it
 * before the activity starts. The tests then check the current fragment, the latest toast, the
 * card row count, the activity holding foreground dispatch and a component's enabled state.
 */
package com.pellelix.myciti.card.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.MainActivity;
import com.pellelix.myciti.R;
import com.pellelix.myciti.TestApp;
import com.pellelix.myciti.card.CardRulesTest;
import com.pellelix.myciti.database.provider.card.CardColumns;
import com.pellelix.myciti.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NfcScanJobsTest {

    /**
     * The tag bytes are fixed, so every test using this intent delivers the same tag.
     */
    static Intent tagIntent() throws Exception {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, CardRulesTest.isoDepTag(HexUtils.toBytes("04112233445566")));
    }

    static void nfc(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        // The feature is declared before the adapter is fetched on the next line, so only the
        // enabled flag differs between tests.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    @Test
    public void aTappedCardOpensTheScanWhichEndsInTheReadError() throws Exception {
        nfc(true);
        ActivityController<MainActivity> controller = TestApp.start();
        // The tag arrives as a new intent to the already running activity; the last test delivers
        // it as the launch intent instead.
        controller.newIntent(tagIntent());
        // The scan ends with a toast, so any toast text means the read attempt is over.
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        TestApp.settle();

        MainActivity activity = controller.get();
        assertTrue(activity.getCurrentFragment() instanceof NfcScanFragment);
        // The outcome is the IO-error toast while the scan fragment stays current, not a stored
        // card.
        assertEquals(activity.getString(R.string.dialog_text_error_ioexception), ShadowToast.getTextOfLatestToast());
        android.database.Cursor cards = activity.getContentResolver().query(CardColumns.CONTENT_URI, null, null, null, null);
        // Two rows is the count of bundled cards imported at start, so the failed read added no
        // card.
        assertEquals(2, cards.getCount());
        cards.close();
        // The adapter shadow records the activity that enabled foreground dispatch, and that must
        // be this activity.
        assertEquals(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());
    }

    @Test
    public void withNfcOffTheScanScreenOffersTheSettings() throws Exception {
        nfc(false);
        MainActivity activity = TestApp.start().get();
        // With NFC off no tag intent can open the scan, so the fragment is shown directly.
        activity.showFragment(NfcScanFragment.newInstance(), true);
        TestApp.settle();
        View screen = activity.getCurrentFragment().getView();
        assertEquals(activity.getString(R.string.nfc_not_available),
                ((TextView) screen.findViewById(R.id.textViewYourCardPlease)).getText().toString());
        // The settings button is made visible so the user can turn NFC on.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonNfcSettings).getVisibility());
    }

    @Test
    public void withScanAnywhereOffATagLaunchFinishes() throws Exception {
        nfc(true);
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preference is set before the activity is built on
        // the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_nfc_scan_anywhere), false).commit();
        // Here the tag is the launch intent rather than a new intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tagIntent()).setup().get();
        TestApp.waitForDataLoader();

        // With scan-anywhere off, a tag launch finishes the activity and leaves the
        // MainActivityWithNfcScan component disabled.
        assertTrue(activity.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, "com.pellelix.myciti.MainActivityWithNfcScan")));
    }
}
