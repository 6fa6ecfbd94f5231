/*
 * Parcelable route option, sorted by name. The private Parcel constructor reads the four strings
 * in the same order that writeToParcel writes them.
 */
package com.pellelix.myciti.modules.wmb.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A route to choose at a stop. A url of "myciti://" is answered from the local timetable, any
 * other from the route server.
 */
public class RouteChoice implements Parcelable, Comparable<RouteChoice> {

    /**
     * May hold HTML.
     */
    public String name;
    public String url;
    public String routeId;
    /**
     * Six hex digits without '#', or null.
     */
    public String colour;

    public RouteChoice() {
    }

    /**
     * Any change to the fields must change this constructor and writeToParcel together, or the
     * strings shift.
     */
    private RouteChoice(Parcel in) {
        name = in.readString();
        url = in.readString();
        routeId = in.readString();
        colour = in.readString();
    }

    @Override
    public int compareTo(RouteChoice other) {
        // String.valueOf makes a null name compare as the text "null", so sorting never throws.
        // For example, a null name sorts after "M" but before "o", because comparison is by
        // character code.
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(routeId);
        dest.writeString(colour);
    }

    public static final Creator<RouteChoice> CREATOR = new Creator<RouteChoice>() {
        @Override
        public RouteChoice createFromParcel(Parcel source) {
            return new RouteChoice(source);
        }

        @Override
        public RouteChoice[] newArray(int size) {
            return new RouteChoice[size];
        }
    };
}
