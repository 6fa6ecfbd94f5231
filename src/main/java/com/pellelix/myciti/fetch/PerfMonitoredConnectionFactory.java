/*
 * Supplies HttpRequest with its HTTP connections. Each URL is opened as usual, directly or through
 * a proxy, and the connection is then passed through Firebase Performance's instrument call before
 * it is returned, so requests made through this factory report their network timing.
 */
package com.pellelix.myciti.fetch;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

// Connection factory whose connections are wrapped for Firebase Performance monitoring
final class PerfMonitoredConnectionFactory implements HttpRequest.ConnectionFactory {
    /**
     * Both overloads wrap the new connection for Firebase Performance monitoring. The cast assumes
     * an http or https URL.
     */
    @Override
    public HttpURLConnection create(final URL url) throws IOException {
        return (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
    }

    @Override
    public HttpURLConnection create(final URL url, final Proxy proxy) throws
            IOException {
        // Same as the one-argument form, except the connection is opened through the given proxy.
        return (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                url.openConnection(proxy));
    }
}
