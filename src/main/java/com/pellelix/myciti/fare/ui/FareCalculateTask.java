/*
 * Runs one network fare lookup for a FareCalculatorFragment: doInBackgroundSafe reads the
 * fragment's from and to stop codes off the main thread, and a ScrapeException fails the task's
 * promise. onPreExecute fades in the fragment's loading overlay, which the fragment fades out
 * later.
 */
package com.pellelix.myciti.fare.ui;

import com.pellelix.myciti.fetch.FareFetcher;
import com.pellelix.myciti.data.scrape.ScrapeException;
import com.pellelix.myciti.fare.model.Fare;
import com.pellelix.myciti.util.FadeUtils;

import org.jdeferred.android.DeferredAsyncTask;

class FareCalculateTask extends DeferredAsyncTask<Void, Double, Fare> {

    final FareCalculatorFragment fragment;

    FareCalculateTask(FareCalculatorFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected Fare doInBackgroundSafe(Void... params) throws ScrapeException {
        return new FareFetcher(fragment.getActivity())
                .fetchFare(fragment.fromStopCode, fragment.toStopCode);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FadeUtils.fadeIn(fragment.loadingOverlay);
    }
}
