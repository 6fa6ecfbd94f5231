/*
 * Immutable row descriptor. minor and position identify the row for select lookups and for the
 * host, and titleResId is the label the drawer's adapter shows.
 */
package com.pellelix.myciti.navdrawer;

/**
 * A row of the navigation drawer: a major screen or, with minor set, one of the minor ones below
 * them. The position counts within its group.
 */
public class NavigationItem {

    public final boolean minor;
    public final int position;
    final int titleResId;

    NavigationItem(boolean minor, int position, int titleResId) {
        this.minor = minor;
        this.position = position;
        this.titleResId = titleResId;
    }
}
