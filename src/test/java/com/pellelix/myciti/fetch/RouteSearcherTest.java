/*
 * Tests RouteSearcher.search against StandInWebServer's route index. Both the route_base_url
 * preference and the root choice point at the local server. The result must hold two routes, and
 * the first must have the expected name, absolute url and colour. The server is stopped in
 * finally, so a failed assertion doesn't leave it running.
 */
package com.pellelix.myciti.fetch;

import android.content.Context;
import android.preference.PreferenceManager;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInWebServer;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class RouteSearcherTest {

    @Test
    public void theRouteIndexGivesTheRouteLinks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer server = StandInWebServer.start(0);
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("route_base_url", base).commit();
            RouteChoice root = new RouteChoice();
            // The root choice's url is the same base as the preference, so the search starts from
            // the index page.
            root.url = base;

            SearchResult links = new RouteSearcher(context).search(root, "Waterfront");
            assertEquals(2, links.routes.size());
            assertEquals("T01 Civic Centre - Granger Bay", links.routes.get(0).name);
            // The route's url comes back absolute: the base followed by the route query.
            assertEquals(base + "route?r=T01", links.routes.get(0).url);
            assertEquals("E6222A", links.routes.get(0).colour);

        } finally {
            server.stop(0);
        }
    }
}
