/*
 * Forwards a tap on a search row's star to the owning SearchHistoryAdapter's listener, passing the
 * search id, favourite state and query captured when that row was bound.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.view.View;

class FavouriteClickListener implements View.OnClickListener {

    final SearchHistoryAdapter owner;
    final long searchId;
    final boolean isFavourite;
    final String query;

    FavouriteClickListener(SearchHistoryAdapter owner, long searchId, boolean isFavourite, String query) {
        this.owner = owner;
        this.searchId = searchId;
        this.isFavourite = isFavourite;
        this.query = query;
    }

    @Override
    public void onClick(View view) {
        owner.listener.onFavouriteClick(view, searchId, isFavourite, query);
    }
}
