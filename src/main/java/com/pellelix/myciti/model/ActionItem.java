package com.pellelix.myciti.model;

/**
 * Plain holder for an action row's id, icon resource and title resource, all Android resource ids.
 */
public class ActionItem {
    public int id;
    public int iconRes;
    public int titleRes;

    public ActionItem(int id, int iconRes, int titleRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }
}
