/*
 * Runs a route-specific search for a WmbResultsFragment. The loading overlay fades in on the UI
 * thread. In the background, the chosen route is then recorded on the owner's result, and
 * RouteSearcher searches with that result's query, which may throw ScrapeException.
 */
package com.pellelix.myciti.wmb.search;

import com.pellelix.myciti.fetch.RouteSearcher;
import com.pellelix.myciti.data.scrape.ScrapeException;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.util.FadeUtils;

import org.jdeferred.android.DeferredAsyncTask;

class RouteTimetableTask extends DeferredAsyncTask<Void, Double, SearchResult> {
    final WmbResultsFragment owner;
    final RouteChoice choice;

    RouteTimetableTask(WmbResultsFragment owner, RouteChoice choice) {
        this.owner = owner;
        this.choice = choice;
    }

    @Override
    protected SearchResult doInBackgroundSafe(Void... params) throws ScrapeException {
        // Records the choice on the owner's result before searching. The search then uses that
        // result's query.
        owner.result.setRoute(this.choice);

        return new RouteSearcher(owner.getActivity()).search(this.choice, owner.result.query);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work begins.
        FadeUtils.fadeIn(owner.loadingOverlay);
    }
}
