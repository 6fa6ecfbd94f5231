package com.pellelix.myciti.card.ui;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pellelix.myciti.MyCitiApplication;
import com.pellelix.myciti.nfc2.ReadNfcCardTask;

class NfcScanCallback implements ReadNfcCardTask.ReadCallback {
    final NfcScanFragment fragment;

    NfcScanCallback(NfcScanFragment nfcScanFragment) {
        this.fragment = nfcScanFragment;
    }

    @Override
    public void onSuccess(String tag) {
        // The read finishes asynchronously and the fragment may be detached by then. Without this
        // check, the fragment manager and navigation calls would run on a detached fragment.
        if (!fragment.isAdded()) {
            return;
        }
        // Clearing the task lets onTagDiscovered() start another read.
        fragment.readTask = null;

        // Leave the scan screen before showing the card
        try {
            FragmentManager fm = fragment.getFragmentManager();
            if (!fragment.isMainActivityMultiPane() && fm != null) {
                int backStackCount = fm.getBackStackEntryCount();
                if (backStackCount >= 2) {
                    Fragment top = fm.findFragmentByTag(CardRepository.tagFor(tag));
                    if (top instanceof CardRepository) {
                        // A screen for this card is already on the back stack;
                        // pop one more entry.
                        fm.popBackStack();
                    }
                }
                if (backStackCount > 0) {
                    // Pop up out of the NFC screen.
                    fm.popBackStack();
                } else {
                    // Nothing to pop: show the card screen.
                    fragment.showInMainActivity(CardFragment.newInstance(), false);
                }
            }
        } catch (Exception e) {
            // Back-stack errors are only logged, so the card screen below is still shown.
            MyCitiApplication.logError(new RuntimeException("Could not pop backstack after successful scan: " + e.getMessage()));
        }

        // And navigate to the card corresponding to the one found in the process.
        Fragment repository = CardRepository.createFragment(tag);
        fragment.showInMainActivity(repository, true);
    }

    @Override
    public void onDialogDismissed() {
        // Dispatch was turned off in onFailure() while the error dialog was shown; it comes back
        // once the dialog is dismissed.
        fragment.toggleForegroundDispatch(true);
    }

    @Override
    public void onFailure(String tag, AlertDialog dialog) {
        // Same detached-fragment guard as onSuccess().
        if (!fragment.isAdded()) {
            return;
        }
        fragment.setStatusVisible(false);
        fragment.readTask = null;
        if (dialog != null) {
            // Dispatch is off only when a dialog is shown, so another tap cannot start a read
            // behind it.
            fragment.toggleForegroundDispatch(false);
        }
    }

    @Override
    public void onCancel() {
        // There is no isAdded() check here; setStatusVisible() does nothing while statusView is
        // null.
        fragment.readTask = null;
        fragment.setStatusVisible(false);
    }
}
