/*
 * Handles clicks on StopRenameDialog's search button: if the search field is empty or holds only
 * whitespace, it puts a single space in it, and any other text is left alone.
 */
package com.pellelix.myciti.card.ui;

import android.text.Editable;
import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
    final StopRenameDialog dialog;

    ClearTextClickListener(StopRenameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        Editable text = dialog.searchInput.getText();
        if (String.valueOf(text).trim().isEmpty()) {
            dialog.searchInput.setText(" ");
        }
    }
}
