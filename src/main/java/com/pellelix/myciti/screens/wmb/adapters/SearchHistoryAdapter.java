/*
 * Binds the saved search history cursor to rows showing the query text, how long ago it last ran,
 * a favourite star and a popup menu. Each bind creates fresh FavouriteClickListener,
 * PopupItemClickListener and PopupShowClickListener objects. These capture the row's id, position,
 * favourite flag and query, and all call back into the package-visible listener field.
 */
package com.pellelix.myciti.screens.wmb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pellelix.myciti.R;
import com.pellelix.myciti.database.provider.search.WmbSearchCursor;
import com.pellelix.myciti.util.DateUtils;

public class SearchHistoryAdapter extends SimpleCursorAdapter {

    private static final String[] FROM_COLUMNS = { "search_query" };
    private static final int[] TO_IDS = { R.id.search_query };
    /**
     * Package-visible so the helper click listeners in this package can reach the callbacks.
     */
    final SearchHistoryListener listener;

    public SearchHistoryAdapter(Context context, SearchHistoryListener listener) {
        super(context, R.layout.list_item_wmb_search, null, FROM_COLUMNS, TO_IDS, 0);

        this.listener = listener;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        WmbSearchCursor search = new WmbSearchCursor(cursor);
        long item = search.getId();
        int position = search.getPosition();
        // A null favourite column counts as not favourite.
        boolean isFavourite = search.getFavourite() != null ? search.getFavourite() : false;
        String query = search.getSearchQuery();

        ((TextView)view.findViewById(R.id.last_search_time)).setText(DateUtils.relativeTime(search.getLastSearchTime().getTime()));

        // The star icon and its click listener are both reset on every bind, so a recycled row
        // shows the current row's state.
        ImageView starImage = view.findViewById(R.id.search_favourite);
        starImage.setImageResource(isFavourite ? R.drawable.ic_action_important : R.drawable.ic_action_not_important);
        starImage.setOnClickListener(new FavouriteClickListener(this, item, isFavourite, query));

        // Process popup menu
        View list_item_popup = view.findViewById(R.id.list_item_popup);
        showPopupMenu(context, list_item_popup, item, position);
    }

    /**
     * A new menu is built per bind, and the anchor's previous click listener is replaced.
     */
    private void showPopupMenu(Context context, View view, long item, int position) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.wmb_search_popup);

        // Initialize the popup
        popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this, position, item));

        // Bind to the view
        view.setOnClickListener(new PopupShowClickListener(this, popupMenu));
    }

    @Override
    public WmbSearchCursor getItem(int position) {
        return new WmbSearchCursor((Cursor) super.getItem(position));
    }

    public interface SearchHistoryListener {
        void onFavouriteClick(View view, long item, boolean isFavourite, String query);
        boolean onSearchMenuAction(MenuItem menuItem, int position, long data);
    }
}
