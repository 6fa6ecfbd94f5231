package com.pellelix.myciti.model;

/**
 * Route item. Used in route selection dialog.
 */
public class RouteItem {
    public String routeId;
    public String name;
    public int colour;
    public boolean selected;

    public RouteItem(String routeId, String name, int colour, boolean selected) {
        this.routeId = routeId;
        this.name = name;
        this.colour = colour;
        this.selected = selected;
    }
}
