/*
 * Stand-in for the Maps API's GoogleMapOptions (the served Maps library does not fit this app):
 * no options are used.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This writes nothing, unlike the library, which parcels its options.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
