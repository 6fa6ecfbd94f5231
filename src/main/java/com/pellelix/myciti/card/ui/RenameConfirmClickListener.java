/*
 * Button listener for the rename dialog: when pressed it hands the dialog's context and tag, plus
 * whatever the edit field holds, to CardRenameDialog.renameCard.
 */
package com.pellelix.myciti.card.ui;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the name typed in the rename dialog.
 */
class RenameConfirmClickListener implements DialogInterface.OnClickListener {
    final CardRenameDialog dialog;
    final EditText editText;

    RenameConfirmClickListener(CardRenameDialog dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The text is read at click time, not when the listener was built, so the latest edit is
        // what gets stored.
        CardRenameDialog.renameCard(dialog.context, dialog.tag, String.valueOf(editText.getText()));
    }
}
