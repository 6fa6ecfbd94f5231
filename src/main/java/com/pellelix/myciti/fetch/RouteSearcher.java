/*
 * Scrapes a bus-arrival site: search fetches the page behind a RouteChoice URL and parses it into
 * a SearchResult holding the query, the route links found and the stops listed as heading/value
 * table cells. The request's referrer is a name-confirmation URL built from the query with random
 * x and y values. Route links whose text is on a fixed ignore list are dropped, and each kept
 * link's href is made absolute against the route_base_url setting. Stops that
 * RouteStop.isIncomplete rejects are left out of the result and, when the local time is between
 * 07:00 and 22:00, reported through Analytics.
 */
package com.pellelix.myciti.fetch;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pellelix.myciti.data.scrape.ScrapeException;
import com.pellelix.myciti.modules.wmb.models.RouteChoice;
import com.pellelix.myciti.modules.wmb.models.RouteStop;
import com.pellelix.myciti.modules.wmb.models.SearchResult;
import com.pellelix.myciti.util.Analytics;
import com.pellelix.myciti.util.RouteStyle;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RouteSearcher extends HttpFetcher {
    /**
     * Matched exactly against a link's trimmed text, so any difference in spacing or case keeps
     * the route in the choices.
     */
    private final List<String> ignoredRoutes;

    public RouteSearcher(Context context) {
        super(context);

        // Routes left out of the route choices
        ignoredRoutes = new ArrayList<>();
        ignoredRoutes.add("101 Gardens - Civic Centre");
        ignoredRoutes.add("101 Civic Centre - Gardens");
        ignoredRoutes.add("101 Gardens - Wexford");
        ignoredRoutes.add("106 Civic Centre - Waterfront Silo");
        ignoredRoutes.add("106 Civic Centre - Camps Bay");
        ignoredRoutes.add("107 Civic Centre - Camps Bay");
        ignoredRoutes.add("107 Civic Centre - Camps Bay High");
        ignoredRoutes.add("107 Civic Centre - Waterfront Silo");
        ignoredRoutes.add("108 Civic Centre - Hout Bay");
        ignoredRoutes.add("108 Queens Beach - Civic Centre");
        ignoredRoutes.add("108 Hout Bay - Staging Area");
        ignoredRoutes.add("108 Hout Bay - Civic Centre");
        ignoredRoutes.add("109 Civic Centre - Hout Bay");
        ignoredRoutes.add("109 Hout Bay - Staging Area");
        ignoredRoutes.add("109 Hout Bay - Civic Centre");
        ignoredRoutes.add("T01 Wood - Waterfront");
        ignoredRoutes.add("T01 Waterfront - Wood");
        ignoredRoutes.add("T01 Waterfront - Civic Centre");
        ignoredRoutes.add("T01 Civic Centre - Waterfront");
        ignoredRoutes.add("T01 Civic Centre - Usasaza");
        ignoredRoutes.add("T01 Usasaza-Wood-Civic Centre-Waterfront");
        ignoredRoutes.add("T01 Waterfront-Civic Centre-Wood-Usasaza");
    }

    /**
     * Cells alternate heading and value, so the loop steps by two; an odd count makes the last
     * cells.get(i + 1) throw IndexOutOfBoundsException.
     */
    private List<RouteStop> parseStops(Elements cells) {
        List<RouteStop> stops = new ArrayList<>();

        // Placeholder that collects any fields seen before the first "Route:" heading; its route
        // is unset, so it is never logged and is kept only if isIncomplete returns false.
        RouteStop stop = new RouteStop();

        for (int i = 0; i < cells.size(); i += 2) {
            String headerCell = cells.get(i).html();

            String valueCell = cells.get(i + 1).html();

            // html() gives the inner HTML, so a heading matches only if it is exactly one of these
            // strings, colon included; other headings are skipped.
            switch (headerCell) {
                case "Route:":
                    // A "Route:" heading closes the stop built so far and starts the next one.
                    if (!stop.isIncomplete()) {
                        // Properly add completed stop to the array
                        stops.add(stop);
                    } else {
                        // Log route
                        if (!TextUtils.isEmpty(stop.route)) {
                            logBadRoute(stop.route);
                        }
                    }

                    // Set up new stop object
                    stop = new RouteStop();
                    stop.route = valueCell;
                    stop.colour = RouteStyle.getRouteColourByShortName(context, stop.route);
                    break;
                case "Stop:":
                    stop.stopName = valueCell;
                    break;
                case "Stop Code:":
                    stop.stopCode = valueCell;
                    break;
                case "Request Time:":
                    stop.requestTime = valueCell;
                    break;
                case "Next Bus in:":
                    // html() leaves "<" escaped, so "&lt;5" becomes "<5". Other entities stay
                    // escaped.
                    stop.nextBus = valueCell.replace("&lt;", "<");
                    break;
            }
        }

        // Save the last stop if it is complete
        if (!stop.isIncomplete()) {
            // The stop still open after the loop follows the same rule, but the else branch below
            // logs it without the empty-route check used inside the loop.
            stops.add(stop);
        } else {
            // Log route
            logBadRoute(stop.route);
        }

        return stops;
    }

    public SearchResult search(RouteChoice choice, String query) throws ScrapeException {
        URL searchUrl;
        try {
            searchUrl = new URL(choice.url);
        } catch (MalformedURLException e) {
            throw new ScrapeException(e);
        }

        try {
            // The searched page is requested with the name-confirmation URL as referrer;
            // buildSearchUrl can throw ScrapeException before anything is fetched.
            Connection.Response response = fetch(searchUrl, buildSearchUrl(query).toString());
            return parseResults(query, response.parse());
        } catch (IOException e) {
            throw new ScrapeException(e);
        }
    }

    /**
     * The route site's root, ending with '/': the setting "route_base_url", by default the public
     * site.
     */
    private String baseUrl() {
        // Read on every call, so a changed setting applies to the next request; paths are appended
        // straight after it, hence the trailing '/'.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("route_base_url", "http://mycitibus.mobi/");
    }

    private URL buildSearchUrl(String query) throws ScrapeException {
        try {
            Random random = new Random();
            // URLEncoder turns spaces into '+': query "Civic Centre" gives base +
            // "WMB_ConfirmName.ftl?stnName=Civic+Centre&x=37&y=12", with x drawn from 0-84 and y
            // from 0-27.
            return new URL(baseUrl() + "WMB_ConfirmName.ftl?stnName=" + URLEncoder.encode(query, "utf8") + "&x=" + random.nextInt(85) + "&y=" + random.nextInt(28));
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            throw new ScrapeException(e);
        }
    }

    private SearchResult parseResults(String query, Document document) {
        Elements choiceSrc = document.select("div.black > a");
        Elements contentSrc = document.select("td.resultheading, td.result");
        SearchResult results = new SearchResult();
        results.query = query;
        // routes stays unassigned when the page has no links, and stops stays unassigned when it
        // has fewer than two cells.
        if (choiceSrc.size() > 0) {
            results.routes = parseChoices(choiceSrc);
        }
        // At least two cells are needed to form one heading/value pair.
        if (contentSrc.size() > 1) {
            results.stops = parseStops(contentSrc);
        }
        return results;
    }

    private List<RouteChoice> parseChoices(Elements elements) {
        List<RouteChoice> choices = new ArrayList<>();
        for (Element aSrc : elements) {

            // Build the RouteChoice
            RouteChoice choice = new RouteChoice();
            choice.name = aSrc.text().trim();

            // Check if it should be ignored
            if (ignoredRoutes.contains(choice.name)) {
                continue;
            }

            choice.colour = RouteStyle.getRouteColourByShortName(context, choice.name);
            // The href is appended to the base after escaping only newlines, spaces, '<' and '>':
            // "a b<c>" becomes base + "a%20b%3Cc%3E".
            choice.url = baseUrl()
                    + aSrc.attr("href")
                    .replace("\n", "%20")
                    .replace(" ", "%20")
                    .replace("<", "%3C")
                    .replace(">", "%3E");
            choices.add(choice);
        }
        return choices;
    }

    private void logBadRoute(String route) {
        Calendar now = Calendar.getInstance();
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        // The window runs from 07:00:00 to 22:00:00 today, and after/before exclude both ends: a
        // bad route seen at 06:59 is not sent, while one seen at 21:30 is.
        from.set(Calendar.HOUR_OF_DAY, 7);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);

        to.set(Calendar.HOUR_OF_DAY, 22);
        to.set(Calendar.MINUTE, 0);
        to.set(Calendar.SECOND, 0);

        if (now.after(from) && now.before(to)) {
            Analytics.sendEventFull("wmb", "Possible bad route", route, 1L);
        }
    }
}
