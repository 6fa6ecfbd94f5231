/*
 * Sets a default time zone where it is about noon now, checks that RouteStop takes its next and
 * last bus from the comma-separated timetable by that clock, and checks that a stop with only a
 * scraped next-bus text returns that text and no last bus.
 */
package com.pellelix.myciti.wmb.search;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.modules.wmb.models.RouteStop;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WmbSearchRulesTest {

    @Test
    public void nextAndLastBusFollowTheClock() {
        // A zone where it is now about noon, so buses fall before and after now at any hour.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minuteOfDay = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // This is the offset that puts local time at noon: at 09:30 UTC, minuteOfDay is 570, and
        // (720 - 570 + 1440) % 1440 gives 150, so the zone is UTC+2:30.
        int offsetMinutes = (12 * 60 - minuteOfDay + 24 * 60) % (24 * 60);
        // Keeps the offset within about ±12 hours: at 23:00 UTC the sum gives 780, which becomes
        // -660, and 23:00 minus 11 hours is noon.
        if (offsetMinutes > 12 * 60) {
            offsetMinutes -= 24 * 60;
        }
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60000, "noon"));
        try {
            RouteStop stop = new RouteStop();
            stop.times = "06:00,18:00,23:59";
            assertEquals("18:00", stop.getNextBus());
            assertEquals("23:59", stop.getLastBus());
            assertTrue(stop.hasLastBus());
            stop.times = "06:00";
            assertEquals("No more buses today", stop.getNextBus());
        } finally {
            TimeZone.setDefault(zone);
        }

        RouteStop scraped = new RouteStop();
        scraped.nextBus = "5 min";
        assertEquals("5 min", scraped.getNextBus());
        assertFalse(scraped.hasLastBus());
        assertEquals("", scraped.getLastBus());
    }
}
