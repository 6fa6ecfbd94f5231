/*
 * Stand-in for the Maps API's MarkerOptions (the served Maps library does not fit this app).
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only title, alpha, flat, position and icon are kept here, while the library's options also carry
 * snippet, anchor, rotation, zIndex and more.
 */
public final class MarkerOptions implements Parcelable {

    private String title;
    private float alpha = 1;
    private boolean flat;
    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeFloat(alpha);
        dest.writeInt(flat ? 1 : 0);
        dest.writeParcelable(position, flags);
        dest.writeStrongBinder(icon == null ? null : icon.wrapper.asBinder());
    }
}
