/*
 * Loads one bundled typeface from the assets once, when the class initialises, and returns it for
 * every key. If the application context is null at that moment, the field stays null and the
 * getter returns null from then on.
 */
package com.pellelix.myciti.util;

import android.content.Context;
import android.graphics.Typeface;

import com.pellelix.myciti.MyCitiApplication;

public class FontProvider {

    private static Typeface ocrbTypeface;

    private static FontProvider instance = new FontProvider();

    private FontProvider() {
        final Context context = MyCitiApplication.getAppContext();
        if (context == null)
            return;
        ocrbTypeface = Typeface.createFromAsset(context.getAssets(), "ocrb.ttf");
    }

    public static Typeface getTypeface(final int key) {
        switch (key) {
            case 0:
                return ocrbTypeface;
            default:
                return ocrbTypeface;
        }
    }
}
