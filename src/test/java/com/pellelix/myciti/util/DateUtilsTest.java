/*
 * Checks that DateUtils.getDayType sorts a day into weekday, Saturday or Sunday, using three
 * consecutive days built with DateUtils.createDate.
 */
package com.pellelix.myciti.util;

import com.pellelix.myciti.database.provider.timetable.DayOfWeek;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class DateUtilsTest {

    /**
     * createDate takes the month as a Calendar constant, and the returned date is wrapped in a
     * Calendar because getDayType takes one.
     */
    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.createDate(year, month, dayOfMonth));
        return calendar;
    }

    @Test
    public void dayTypeIsWeekdaySaturdayOrSunday() {
        assertEquals(DayOfWeek.Weekday, DateUtils.getDayType(day(2026, Calendar.DECEMBER, 18)));
        assertEquals(DayOfWeek.Saturday, DateUtils.getDayType(day(2026, Calendar.DECEMBER, 19)));
        assertEquals(DayOfWeek.Sunday, DateUtils.getDayType(day(2026, Calendar.DECEMBER, 20)));
    }
}
