package com.pellelix.myciti.util;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public final class MapUtils {

    private static final double EARTH_RADIUS_KM = 6371;

    private MapUtils() {
    }

    /**
     * A maps app showing the place with a label.
     */
    public static Intent mapsIntent(LatLng dest, String label) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + dest.latitude + "," + dest.longitude
                + "(" + Uri.encode(label) + ")"));
    }

    /**
     * A maps app giving directions from one place to another.
     */
    public static Intent buildMapsIntent(LatLng from, String fromName, LatLng to, String toName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://maps.google.com/maps?saddr="
                + from.latitude + "," + from.longitude + "(" + Uri.encode(fromName) + ")&daddr="
                + to.latitude + "," + to.longitude + "(" + Uri.encode(toName) + ")"));
    }

    /**
     * SQL expression over the stop table's sin and cos columns giving the cosine of the central
     * angle to the given point: the larger, the nearer.
     */
    public static String sphericalDistanceFormula(double lat, double lng) {
        double latRad = Math.toRadians(lat);
        double lngRad = Math.toRadians(lng);
        return Math.sin(latRad) + " * sin_lat + " + Math.cos(latRad) + " * cos_lat * ("
                + Math.cos(lngRad) + " * cos_lng + " + Math.sin(lngRad) + " * sin_lng)";
    }

    /**
     * Kilometres from the cosine of the central angle.
     */
    public static double distanceFromCosine(double cosine) {
        return Math.acos(Math.min(1, cosine)) * EARTH_RADIUS_KM;
    }
}
