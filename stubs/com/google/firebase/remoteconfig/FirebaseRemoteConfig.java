/*
 * Stand-in for Firebase Remote Config (the Firebase SDK is not available here): no fetch goes out,
 * so the values are the defaults the app sets.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.pellelix.myciti.MyCitiApplication;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * getBoolean is true only for the text "true" in any case, while the library also accepts 1, t,
 * yes, y and on; fetchAndActivate fetches nothing and returns no Task.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Reads the entries of a {@code <defaultsMap>} XML resource.
     */
    public void setDefaults(int xmlResId) {
        XmlResourceParser parser = MyCitiApplication.getAppContext().getResources().getXml(xmlResId);
        try {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    public void fetchAndActivate() {
        // Nothing to fetch: the defaults are the active values.
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(defaults.get(key)));
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
