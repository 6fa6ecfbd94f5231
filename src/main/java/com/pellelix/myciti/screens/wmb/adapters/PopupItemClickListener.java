/*
 * Relays a popup menu choice on a search-history row to the owning adapter's listener, with the
 * row position and id captured at bind time, and returns the listener's handled result.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.view.MenuItem;
import android.widget.PopupMenu;

class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final SearchHistoryAdapter owner;
    final int position;
    final long id;

    PopupItemClickListener(SearchHistoryAdapter owner, int position, long id) {
        this.owner = owner;
        this.position = position;
        this.id = id;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return owner.listener.onSearchMenuAction(menuItem, position, id); // call listener
    }
}
