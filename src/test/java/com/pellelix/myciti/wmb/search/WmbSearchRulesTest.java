package com.pellelix.myciti.wmb.search;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.RouteStop;
import com.pellelix.myciti.modules.wmb.models.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WmbSearchRulesTest {

    @Test
    public void aStopOfOneRouteGivesItsStopsWithSortedTimes() {
        SearchResult result = BaseWmbSearchFragment.queryRouteResults(RuntimeEnvironment.getApplication(), "Gardens", "");

        assertEquals("Gardens", result.query);
        assertTrue(result.routes.isEmpty());
        assertEquals(2, result.stops.size());
        for (RouteStop stop : result.stops) {
            assertEquals("Gardens", stop.stopName);
            assertEquals("2E9E44", stop.colour);
            assertTrue(stop.route.startsWith("103 to "));
            List<String> times = Arrays.asList(stop.times.split(","));
            List<String> sorted = new ArrayList<>(times);
            java.util.Collections.sort(sorted);
            assertEquals(sorted, times);
            assertTrue(times.size() > 10);
        }
    }

    @Test
    public void aStopOfSeveralRoutesGivesOneChoicePerRoute() {
        SearchResult result = BaseWmbSearchFragment.queryRouteResults(RuntimeEnvironment.getApplication(), "Waterfront", "");

        assertTrue(result.stops.isEmpty());
        assertEquals(2, result.routes.size());
        List<String> routeIds = new ArrayList<>();
        for (RouteChoice choice : result.routes) {
            routeIds.add(choice.routeId);
            assertEquals("myciti://", choice.url);
        }
        java.util.Collections.sort(routeIds);
        assertEquals(Arrays.asList("T01-G-019-1", "T02-G-019-1"), routeIds);

        SearchResult narrowed = BaseWmbSearchFragment.queryRouteResults(RuntimeEnvironment.getApplication(), "Waterfront", "T02-G-019-1");
        assertEquals(2, narrowed.stops.size());
    }

    @Test
    public void nextAndLastBusFollowTheClock() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar now = Calendar.getInstance();
        String before = "00:00";
        String after = "23:59";
        Calendar soon = (Calendar) now.clone();
        soon.add(Calendar.MINUTE, 1);
        String next = format.format(soon.getTime());
        if (now.get(Calendar.HOUR_OF_DAY) == 0 || next.equals("00:00") || next.equals(after)) {
            return; // The three cases need a time strictly inside the day.
        }

        RouteStop stop = new RouteStop();
        stop.times = next + "," + after;
        assertEquals(next, stop.getNextBus());
        stop.times = before + "," + next + "," + after;
        assertEquals(next, stop.getNextBus());
        assertEquals(after, stop.getLastBus());
        assertTrue(stop.hasLastBus());
        stop.times = before;
        assertEquals("No more buses today", stop.getNextBus());

        RouteStop scraped = new RouteStop();
        scraped.nextBus = "5 min";
        assertEquals("5 min", scraped.getNextBus());
        assertFalse(scraped.hasLastBus());
        assertEquals("", scraped.getLastBus());
    }
}
