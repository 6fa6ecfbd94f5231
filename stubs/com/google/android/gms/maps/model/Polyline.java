/*
 * Stand-in for the Maps API's Polyline (the served Maps library does not fit this app): a line
 * drawn by the renderer.
 */
package com.google.android.gms.maps.model;

/**
 * The body is empty here, while the library's Polyline has methods such as setPoints and remove.
 */
public final class Polyline {
}
