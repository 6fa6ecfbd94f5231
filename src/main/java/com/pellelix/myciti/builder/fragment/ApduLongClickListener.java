/*
 * Long-pressing any grid item puts the owning BuilderFragment's grid into drag edit mode and turns
 * paging off in the parent pager. ApduDropListener turns paging back on when the item is dropped.
 */
package com.pellelix.myciti.builder.fragment;

import android.view.View;
import android.widget.AdapterView;

class ApduLongClickListener implements AdapterView.OnItemLongClickListener {
    final BuilderFragment fragment;

    ApduLongClickListener(BuilderFragment fragment) {
        this.fragment = fragment;

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.gridView.startEditMode();
        ((BuilderPagerFragment) fragment.getParentFragment()).setPagingEnabled(false);
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
