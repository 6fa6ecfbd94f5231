/*
 * Saves the suggestion the user taps as the stop name for the dialog's stop code, then closes the
 * dialog.
 */
package com.pellelix.myciti.card.ui;

import android.view.View;
import android.widget.AdapterView;

import com.pellelix.myciti.database.provider.stop.StopCursor;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final StopRenameDialog dialog;

    SuggestionClickListener(StopRenameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StopCursor item = dialog.suggestionAdapter.getItem(position);
        // A null item saves nothing and leaves the dialog open.
        if (item != null) {
            StopRenameDialog.saveStopName(dialog.context, dialog.stopCode, item.getStopId());
            dialog.dismiss();
        }
    }
}
