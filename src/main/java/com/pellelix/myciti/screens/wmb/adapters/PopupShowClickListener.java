/*
 * Opens the popup menu built for a search-history row when that row's menu anchor is tapped.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.view.View;
import android.widget.PopupMenu;

class PopupShowClickListener implements View.OnClickListener {

    final SearchHistoryAdapter owner;
    final PopupMenu menu;

    PopupShowClickListener(SearchHistoryAdapter owner, PopupMenu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        menu.show();
    }
}
