/*
 * Runs when a drag in the grid ends. It leaves edit mode, turns paging back on in the parent
 * pager, and walks the adapter's items in their new order. Each command whose stored sort differs
 * from its index is written back with that index.
 */
package com.pellelix.myciti.builder.fragment;

import android.content.ContentResolver;

import com.pellelix.myciti.database.provider.apdu.ApduQuery;
import com.pellelix.myciti.database.provider.apdu.ApduValues;
import com.pellelix.myciti.modules.builder.models.ApduCmd;

import java.util.List;

import org.askerov.dynamicgid.DynamicGridView;

class ApduDropListener implements DynamicGridView.OnDropListener {
    final BuilderFragment fragment;

    ApduDropListener(BuilderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionDrop() {
        fragment.gridView.stopEditMode();
        ((BuilderPagerFragment) fragment.getParentFragment()).setPagingEnabled(true);

        int sort = 0;

        // Persist the new position of every command whose sort order changed
        for (ApduCmd apdu : (List<ApduCmd>) fragment.adapter.getItems()) {
            // Example: sorts 0,2,1 after a drag; index 0 matches and is skipped, index 1 rewrites
            // 2 to 1, index 2 rewrites 1 to 2.
            if (apdu.sort == sort) {
                ++sort;
                continue;
            }
            ApduValues apduValues = new ApduValues();
            // The description and APDU text are rewritten from the in-memory item along with the
            // sort; enabled and access mode are not put.
            apduValues.putDescription(apdu.description);
            apduValues.putApdu(apdu.apdu);
            // The post-increment keeps sort equal to the index of the next item in both branches.
            apduValues.putSort(sort++);

            ContentResolver resolver = fragment.getActivity().getContentResolver();
            ApduQuery apduQuery = new ApduQuery();
            apduQuery.id(new long[]{apdu.id});
            apduValues.update(resolver, apduQuery);
        }
    }
}
