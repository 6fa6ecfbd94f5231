/*
 * Turns a route spinner pick into navigation. It maps the shown route name to its route id and
 * opens a new stop pager for that route at the fragment's current stop.
 */
package com.pellelix.myciti.timetable2;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pellelix.myciti.util.Analytics;

import java.util.Map;

class RouteSelectedListener implements AdapterView.OnItemSelectedListener {

    final StopTimetableFragment fragment;
    final Map<String, String> routeMap;

    RouteSelectedListener(StopTimetableFragment fragment, Map<String, String> routeMap) {
        this.fragment = fragment;
        this.routeMap = routeMap;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long itemId) {
        // Without a view there is no label text to look up, so the pick is ignored.
        if (selectedView == null) {
            return;
        }

        // The label text is the lookup key. This works because populateRouteSpinner fills the
        // spinner from this same map's keys.
        String routeName = String.valueOf(((TextView) selectedView).getText());
        String routeId = routeMap.get(routeName);

        // A pick of the current route does nothing, and neither does a name with no route id. That
        // covers the programmatic selection made in populateRouteSpinner. The new pager is opened
        // with direction 0 and pass 0.
        if (!fragment.routeId.equals(routeId) && !TextUtils.isEmpty(routeId)) {
            fragment.showInMainActivity(
                    TimetableStopPagerFragment.newInstance(routeId, fragment.stopId, 0, 0), true);

            Analytics.sendEventFull("timetable", "Change route",
                    String.valueOf(itemId), fragment.stopId);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }
}
