/*
 * State of one search, which can be parcelled across screen restarts and recorded in history.
 * Either stops or routes holds the results, and setRoute records which RouteChoice was picked.
 * saveResults writes only the query to the search-history provider; the result lists are never
 * stored there.
 */
package com.pellelix.myciti.modules.wmb.models;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pellelix.myciti.database.provider.search.WmbSearchCursor;
import com.pellelix.myciti.database.provider.search.WmbSearchSelection;
import com.pellelix.myciti.database.provider.search.WmbSearchUpdater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One where's-my-bus search: the stop searched for and either the routes at that stop or the stops
 * of one route.
 */
public class SearchResult implements Parcelable {

    public String query;
    public List<RouteStop> stops = new ArrayList<>();
    public List<RouteChoice> routes = new ArrayList<>();
    public boolean queryOnResume;
    /**
     * Set when the object is built and carried through parcelling, so a restored result keeps its
     * original time.
     */
    public long timestamp = System.currentTimeMillis();
    private RouteChoice route;

    public SearchResult() {
    }

    /**
     * The read order must mirror writeToParcel: query, stops, routes, flag, route, timestamp.
     * readTypedList fills the lists already created by the field initialisers.
     */
    private SearchResult(Parcel in) {
        query = in.readString();
        in.readTypedList(stops, RouteStop.CREATOR);
        in.readTypedList(routes, RouteChoice.CREATOR);
        queryOnResume = in.readInt() != 0;
        // writeParcelable stores a null route as null, and this read returns null for it.
        route = in.readParcelable(RouteChoice.class.getClassLoader());
        timestamp = in.readLong();
    }

    /**
     * The route chosen among several, or null.
     */
    public RouteChoice getRoute() {
        return route;
    }

    public void setRoute(RouteChoice route) {
        this.route = route;
    }

    public boolean hasSavedResults() {
        // True if either list has entries, so a route list with no stops still counts as saved
        // results.
        return !stops.isEmpty() || !routes.isEmpty();
    }

    /**
     * Records the search in the history: a known query counts one more, a new one is added. An
     * empty query is not recorded.
     */
    public void saveResults(Context context) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        WmbSearchSelection selection = new WmbSearchSelection().whereSearchQuery(query);
        WmbSearchCursor cursor = selection.queryAll(cr);
        try {
            // A matching row exists, so it is updated through the same selection, which changes
            // only rows with this exact query. A count of 3 becomes 4, and a null count becomes 1.
            if (cursor != null && cursor.moveToFirst()) {
                Integer count = cursor.getSearchCount();
                new WmbSearchUpdater().setSearchCount(count == null ? 1 : count + 1)
                        .setLastSearchTime(new Date()).update(cr, selection);
            } else {
                // No row yet, so a new one is inserted with count 1 and not marked as a favourite.
                new WmbSearchUpdater().setSearchQuery(query).setSearchCount(1)
                        .setLastSearchTime(new Date()).setFavourite(false).insert(cr);
            }
        } finally {
            // The same null check as above, so a null cursor is neither read nor closed.
            if (cursor != null)
                cursor.close();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeTypedList(stops);
        dest.writeTypedList(routes);
        dest.writeInt(queryOnResume ? 1 : 0);
        dest.writeParcelable(route, flags);
        dest.writeLong(timestamp);
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
