/*
 * Parcelable pairing of route label and stop name, ordered by route and then by stop. getNextBus
 * and getLastBus derive their answers from the times string when it is present. Scraped stops fall
 * back to the nextBus field instead.
 */
package com.pellelix.myciti.modules.wmb.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One route direction at a stop with its buses: a local result holds the day's times, a scraped
 * one the server's next bus.
 */
public class RouteStop implements Parcelable, Comparable<RouteStop> {

    /**
     * HTML label of the route and direction.
     */
    public String route;
    public String stopName;
    public String colour;
    /**
     * The day's times as sorted "HH:MM,HH:MM,...", or null for scraped stops.
     */
    public String times;
    public String relativeTime;
    public String stopId;
    public String stopCode;
    public String requestTime;
    public String nextBus;

    public RouteStop() {
    }

    /**
     * Reads the nine strings in writeToParcel's order; the two methods must change together.
     */
    private RouteStop(Parcel in) {
        route = in.readString();
        stopName = in.readString();
        colour = in.readString();
        times = in.readString();
        relativeTime = in.readString();
        stopId = in.readString();
        stopCode = in.readString();
        requestTime = in.readString();
        nextBus = in.readString();
    }

    /**
     * With times, the first one not before now, or "No more buses today"; without, the scraped
     * next bus.
     */
    public String getNextBus() {
        if (TextUtils.isEmpty(times)) {
            return nextBus;
        }
        // Text comparison matches clock order because both sides are zero-padded 24-hour HH:mm,
        // and "now" uses the device's default time zone. For example, at 14:05 the times
        // "08:00,14:05,17:30" give "14:05"; after 17:30 the loop finds nothing.
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        for (String time : times.split(",")) {
            // Using >= keeps a bus that is due in the current minute.
            if (time.compareTo(now) >= 0) {
                return time;
            }
        }
        return "No more buses today";
    }

    public String getLastBus() {
        if (!hasLastBus()) {
            return "";
        }
        // Times are sorted, so the entry after the last comma is the day's final bus. With a
        // single time, lastIndexOf gives -1, the substring starts at 0 and the whole string is
        // returned.
        return times.substring(times.lastIndexOf(',') + 1);
    }

    public boolean hasLastBus() {
        return !TextUtils.isEmpty(times);
    }

    public boolean isIncomplete() {
        // Only route, stopName and the scraped nextBus field are checked; a stop that has times
        // but no nextBus still counts as incomplete.
        return TextUtils.isEmpty(route) || TextUtils.isEmpty(stopName) || TextUtils.isEmpty(nextBus);
    }

    @Override
    public int compareTo(RouteStop other) {
        // Null fields compare as the text "null", as in RouteChoice, so sorting a list never
        // throws.
        int byRoute = String.valueOf(route).compareTo(String.valueOf(other.route));
        return byRoute != 0 ? byRoute : String.valueOf(stopName).compareTo(String.valueOf(other.stopName));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(route);
        dest.writeString(stopName);
        dest.writeString(colour);
        dest.writeString(times);
        dest.writeString(relativeTime);
        dest.writeString(stopId);
        dest.writeString(stopCode);
        dest.writeString(requestTime);
        dest.writeString(nextBus);
    }

    public static final Creator<RouteStop> CREATOR = new Creator<RouteStop>() {
        @Override
        public RouteStop createFromParcel(Parcel source) {
            return new RouteStop(source);
        }

        @Override
        public RouteStop[] newArray(int size) {
            return new RouteStop[size];
        }
    };
}
