package com.pellelix.myciti;

/**
 * Attribute arrays read by the app's custom views, each in ascending attribute id order.
 */
public final class Styleables {

    /**
     * Index 0 text, 1 uniqueTag.
     */
    public static final int[] DismissibleInfoBox = {android.R.attr.text, R.attr.uniqueTag};

    public static final int[] TextView = {R.attr.typeface};

    public static final int[] ScalingLayout = {R.attr.aspectRatio};

    private Styleables() {
    }
}
