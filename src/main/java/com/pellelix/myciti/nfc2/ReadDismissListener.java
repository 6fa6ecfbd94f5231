/*
 * Passes the dismissal of the task's error dialog on to its callback's onDialogDismissed.
 */
package com.pellelix.myciti.nfc2;

import android.content.DialogInterface;

class ReadDismissListener implements DialogInterface.OnDismissListener {
    final ReadNfcCardTask owner;

    ReadDismissListener(ReadNfcCardTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.callback.onDialogDismissed();
    }
}
