/*
 * Base class for the scrapers: keeps the app context and sends GET requests through jsoup with a
 * 20-second timeout, a caller-chosen referrer and a user agent taken from the device.
 */
package com.pellelix.myciti.fetch;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

abstract class HttpFetcher {
    /**
     * Hand-built fallback filled from the device's release, model and build id, used only below
     * JELLY_BEAN_MR1, where WebSettings.getDefaultUserAgent does not exist.
     */
    private static final String USER_AGENT = String.format(
        "Mozilla/5.0 Dalvik/2.1.0 (Linux; U; Android %s; %s Build/%s) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30",
        Build.VERSION.RELEASE,
        Build.MODEL,
        Build.ID
    );

    /**
     * The app context
     */
    protected final Context context;

    private String userAgent;
    private int timeoutMillis;

    HttpFetcher(Context context) {
        this.context = context;
        timeoutMillis = 20000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } else {
            userAgent = USER_AGENT;
        }
    }

    /**
     * jsoup's execute throws an IOException subtype for HTTP error statuses by default, so
     * subclasses can handle every failure here as IOException.
     */
    protected Connection.Response fetch(URL url, String referrer) throws IOException {
        return Jsoup.connect(url.toString())
            .userAgent(userAgent)
            .referrer(referrer)
            .timeout(timeoutMillis)
            .method(Connection.Method.GET)
            .execute();
    }
}
