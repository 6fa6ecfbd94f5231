/*
 * Looks up a fare between two stop ids by requesting the fare calculator page with from_stop and
 * to_stop query parameters and scraping the returned HTML into a Fare. fetchFare builds the URL on
 * the configurable base page and downloads it through HttpFetcher.fetch, with that base page as
 * referrer. It then hands the document to parseFare, which reads stop names, category, distance
 * and four fares from fixed CSS positions. Malformed URLs and IOExceptions from fetching or
 * parsing come back as ScrapeException, while absent or unreadable amounts become 0.0.
 */
package com.pellelix.myciti.fetch;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pellelix.myciti.data.scrape.ScrapeException;
import com.pellelix.myciti.fare.model.Fare;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.Connection;
import org.jsoup.nodes.Document;

public class FareFetcher extends HttpFetcher {

    public FareFetcher(Context context) {
        super(context);
    }

    /**
     * The calculator page without a query: the setting "fare_base_url", by default the public
     * page.
     */
    private String baseUrl() {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString("fare_base_url", "https://myciti.org.za/en/myconnect-fares/fare-calculator/");
    }

    private URL buildFareUrl(String fromId, String toId) throws ScrapeException {
        try {
            // Ids are appended unencoded after the base page, so the base must carry no query of
            // its own and the ids must already be URL-safe; ids 12 and 34 give base +
            // "?from_stop=12&to_stop=34".
            return new URL(baseUrl() + "?from_stop=" +
                fromId + "&to_stop=" + toId);
        } catch (MalformedURLException e) {
            throw new ScrapeException(e);
        }
    }

    public Fare fetchFare(String fromId, String toId) throws ScrapeException {
        URL url = buildFareUrl(fromId, toId);
        Fare fare;
        try {
            Connection.Response response = fetch(url, baseUrl());
            fare = parseFare(response.parse());
        } catch (IOException e) {
            throw new ScrapeException(e);
        }

        // Fare request completed successfully
        fare.fromStopId = fromId;
        fare.toStopId = toId;

        return fare;
    }

    private Fare parseFare(Document document) {
        Fare fare = new Fare();

        // jsoup's select returns an empty set when the layout differs, and its text() is then
        // empty, so names become "" instead of raising an error.
        fare.fromStopName = document.select(
            ".timetable-info > " +
            "div:nth-child(1) > " +
            "span:nth-child(2) > " +
            "a:nth-child(1)"
        ).text();

        // The destination link sits one span deeper, inside the same second span that holds the
        // origin link.
        fare.toStopName = document.select(
            ".timetable-info > " +
            "div:nth-child(1) > " +
            "span:nth-child(2) > " +
            "span:nth-child(2) > " +
            "a:nth-child(1)"
        ).text();

        fare.category = document.select(".timetable-info > div:nth-child(2) > span:nth-child(2)").text().toLowerCase();

        fare.distance = parseAmount(document.select(".timetable-info > div:nth-child(3) > span:nth-child(2)").text());

        // In the results table, row 1 holds mover fares and row 2 standard fares; column 2 is peak
        // and column 3 off-peak.
        fare.moverPeakFare = parseAmount(document.select(
            ".results > " +
            "tbody:nth-child(3) > " +
            "tr:nth-child(1) > " +
            "td:nth-child(2)"
        ).text());

        fare.moverOffPeakFare = parseAmount(document.select(
            ".results > " +
                "tbody:nth-child(3) > " +
                "tr:nth-child(1) > " +
                "td:nth-child(3)"
        ).text());

        fare.standardPeakFare = parseAmount(document.select(
            ".results > " +
                "tbody:nth-child(3) > " +
                "tr:nth-child(2) > " +
                "td:nth-child(2)"
        ).text());

        fare.standardOffPeakFare = parseAmount(document.select(
            ".results > " +
                "tbody:nth-child(3) > " +
                "tr:nth-child(2) > " +
                "td:nth-child(3)"
        ).text());

        return fare;
    }

    private double parseAmount(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0.0;
        }
        // Everything but digits and dots is dropped: "R 12.50" becomes 12.50 and "1,250.00"
        // becomes 1250.00; a minus sign is dropped too, so "-5" reads as 5.
        String amount = text.replaceAll("[^\\d.]", "");
        if (TextUtils.isEmpty(amount)) {
            return 0.0;
        }
        try {
            // Leftovers such as "." or "1.2.3" fail to parse and give 0.0, the same as empty text.
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
