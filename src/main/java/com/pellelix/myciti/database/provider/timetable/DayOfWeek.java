/*
 * Day values that TimetableQuery.whereDayOfWeek passes as day_of_week conditions.
 */
package com.pellelix.myciti.database.provider.timetable;

public enum DayOfWeek {
    Weekday, Tue, Wed, Thu, Fri, Saturday, Sunday
}
