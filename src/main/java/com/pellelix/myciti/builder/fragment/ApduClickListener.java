/*
 * Opens ApduEditDialog in edit mode for the tapped grid item. The owning BuilderFragment is set as
 * the dialog's target, so its onApduEdited callback receives the result.
 */
package com.pellelix.myciti.builder.fragment;

import android.view.View;
import android.widget.AdapterView;

class ApduClickListener implements AdapterView.OnItemClickListener {
    final BuilderFragment fragment;

    ApduClickListener(BuilderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApduEditDialog dialog = ApduEditDialog.newInstance("Edit APDU Command", fragment.adapter.getItem(position));
        dialog.setTargetFragment(fragment, 0);
        dialog.show(fragment.getFragmentManager(), "BuilderFragment");
    }
}
