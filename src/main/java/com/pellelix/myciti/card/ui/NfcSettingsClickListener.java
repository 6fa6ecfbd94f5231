/*
 * Opens the system NFC settings screen when the scan fragment's settings button is tapped;
 * NfcScanFragment.onResume shows that button only when NFC is present but not enabled.
 */
package com.pellelix.myciti.card.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class NfcSettingsClickListener implements View.OnClickListener {
    final NfcScanFragment fragment;

    NfcSettingsClickListener(NfcScanFragment nfcScanFragment) {
        this.fragment = nfcScanFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
    }
}
