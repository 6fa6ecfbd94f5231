package com.pellelix.myciti.util;

import com.pellelix.myciti.database.provider.timetable.DayOfWeek;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    public static final DateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MM/yy", Locale.US);

    private DateUtils() {
    }

    /**
     * The timetable day type of today: Monday to Friday are all Weekday.
     */
    public static DayOfWeek getDayType() {
        return getDayType(Calendar.getInstance());
    }

    public static DayOfWeek getDayType(Calendar day) {
        switch (day.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SATURDAY:
                return DayOfWeek.Saturday;
            case Calendar.SUNDAY:
                return DayOfWeek.Sunday;
            default:
                return DayOfWeek.Weekday;
        }
    }

    /**
     * Local midnight of that day; the month is 0-based as in Calendar.
     */
    public static Date createDate(int year, int calendarMonth, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, calendarMonth, day);
        return calendar.getTime();
    }

    public static String relativeTime(long epochMillis) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(epochMillis).toString();
    }
}
