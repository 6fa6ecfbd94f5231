/*
 * Stand-in for the two public web sites the app scrapes (the fare calculator page and the route
 * pages), which can't be reached here. One small HTTP server on 127.0.0.1 computes each page from
 * the request and its own data, which agrees with the bundled database: the same stops (gtfs ids,
 * names, places, card stop codes) and routes.
 *
 * Run: java -cp target/classes standin.server.StandInWebServer [port]
 * Fare page: /fare-calculator/?from_stop=..&to_stop=..; route pages: /route?r=<short name>, with
 * the stop name in the Referer's stnName, and / for the routes at that stop.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class StandInWebServer {

    /** gtfs id, name, latitude, longitude, stop code. */
    private static final String[][] STOPS = {
            {"za:89001:101:0:1", "Civic Centre", "-33.9190", "18.4260", "01A1"},
            {"za:89001:102:0:1", "Adderley", "-33.9230", "18.4220", "01A2"},
            {"za:89001:103:0:1", "Gardens", "-33.9330", "18.4150", "01A3"},
            {"za:89001:104:0:1", "Kloof Street", "-33.9370", "18.4080", "01A4"},
            {"za:89001:105:0:1", "Waterfront", "-33.9050", "18.4190", "01A5"},
            {"za:89001:106:0:1", "Granger Bay", "-33.9010", "18.4100", "01A6"},
            {"za:89001:107:0:1", "Woodstock", "-33.9270", "18.4480", "01A7"},
            {"za:89001:108:0:1", "Salt River", "-33.9300", "18.4650", "01A8"},
            {"za:89001:201:0:1", "Airport", "-33.9690", "18.5970", "01A9"},
            {"za:89001:110:0:1", "Sea Point", "-33.9160", "18.3890", "01AA"},
    };

    /** Short name, long name, then stop name and minutes from the first stop, in pairs. */
    private static final String[][] ROUTES = {
            {"T01", "Civic Centre - Granger Bay", "Civic Centre", "0", "Adderley", "4", "Waterfront", "12", "Granger Bay", "18"},
            {"T02", "Civic Centre - Sea Point", "Civic Centre", "0", "Waterfront", "9", "Sea Point", "21"},
            {"103", "Civic Centre - Kloof Street", "Civic Centre", "0", "Adderley", "3", "Gardens", "10", "Kloof Street", "15"},
            {"A04", "Civic Centre - Airport", "Civic Centre", "0", "Woodstock", "8", "Salt River", "13", "Airport", "35"},
    };

    /** Buses leave the first stop every 30 minutes from 05:30 to 21:30. */
    private static final int FIRST_DEPARTURE = 330;
    private static final int LAST_DEPARTURE = 1290;
    private static final int HEADWAY = 30;

    /** Per distance band (1 per 5 km, up to 5): mover off-peak, mover peak, standard off-peak, standard peak. */
    private static final double[][] BAND_FARES = {
            {7.50, 9.00, 9.00, 11.50},
            {9.50, 11.50, 11.50, 14.50},
            {11.50, 14.00, 14.00, 17.50},
            {13.50, 16.50, 16.50, 21.00},
            {15.50, 19.00, 19.00, 24.50},
    };

    private StandInWebServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port (read it from getAddress()).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fare-calculator/", exchange -> answer(exchange, farePage(query(exchange.getRequestURI().getRawQuery()))));
        server.createContext("/", exchange -> answer(exchange, routePage(
                query(exchange.getRequestURI().getRawQuery()).get("r"), refererStop(exchange))));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String page) throws IOException {
        byte[] body = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String refererStop(HttpExchange exchange) throws UnsupportedEncodingException {
        String referer = exchange.getRequestHeaders().getFirst("Referer");
        int q = referer == null ? -1 : referer.indexOf('?');
        return q < 0 ? null : query(referer.substring(q + 1)).get("stnName");
    }

    private static String[] stop(int column, String value) {
        for (String[] stop : STOPS) {
            if (stop[column].equals(value)) {
                return stop;
            }
        }
        return null;
    }

    /**
     * The fare between two stops by their gtfs ids; null (404) for an unknown id.
     */
    static String farePage(Map<String, String> params) {
        String[] from = stop(0, params.get("from_stop"));
        String[] to = stop(0, params.get("to_stop"));
        if (from == null || to == null) {
            return null;
        }
        int band = Math.min(BAND_FARES.length, 1 + (int) (kilometres(from, to) / 5));
        double[] fares = BAND_FARES[band - 1];
        return "<html><body><div class=\"timetable-info\">"
                + "<div><span>Trip</span><span><a href=\"#\">" + from[1] + "</a> to <span><a href=\"#\">" + to[1] + "</a></span></span></div>"
                + "<div><span>Distance</span><span>Band " + band + "</span></div>"
                + "<div><span>Maximum fare</span><span>" + rands(fares[3]) + "</span></div>"
                + "</div><table class=\"results\"><caption>Fares</caption>"
                + "<thead><tr><th>Fare</th><th>Peak</th><th>Off-peak</th></tr></thead><tbody>"
                + "<tr><td>Mover</td><td>" + rands(fares[1]) + "</td><td>" + rands(fares[0]) + "</td></tr>"
                + "<tr><td>Standard</td><td>" + rands(fares[3]) + "</td><td>" + rands(fares[2]) + "</td></tr>"
                + "</tbody></table></body></html>";
    }

    private static String rands(double amount) {
        return String.format(Locale.US, "R %.2f", amount);
    }

    private static double kilometres(String[] from, String[] to) {
        double lat1 = Math.toRadians(Double.parseDouble(from[2]));
        double lat2 = Math.toRadians(Double.parseDouble(to[2]));
        double dLng = Math.toRadians(Double.parseDouble(to[3]) - Double.parseDouble(from[3]));
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return Math.acos(Math.min(1, cos)) * 6371;
    }

    /**
     * With a route, that route's buses at the stop in both directions; without, links to the
     * routes serving the stop. Null (404) for an unknown route or stop.
     */
    static String routePage(String routeName, String stopName) {
        if (stopName == null || stop(1, stopName) == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body>");
        if (routeName == null) {
            for (String[] route : ROUTES) {
                if (offset(route, stopName) >= 0) {
                    page.append("<div class=\"black\"><a href=\"route?r=").append(route[0]).append("\">")
                            .append(route[0]).append(' ').append(route[1]).append("</a></div>");
                }
            }
            return page.append("</body></html>").toString();
        }
        String[] route = null;
        for (String[] candidate : ROUTES) {
            if (candidate[0].equals(routeName)) {
                route = candidate;
            }
        }
        if (route == null || offset(route, stopName) < 0) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int total = Integer.parseInt(route[route.length - 1]);
        page.append("<table>");
        for (int direction = 0; direction < 2; direction++) {
            int offset = direction == 0 ? offset(route, stopName) : total - offset(route, stopName);
            String destination = direction == 0 ? route[route.length - 2] : route[2];
            page.append(row("Route:", route[0] + " to " + destination))
                    .append(row("Stop:", stopName))
                    .append(row("Stop Code:", stop(1, stopName)[4]))
                    .append(row("Request Time:", String.format(Locale.US, "%02d:%02d", minute / 60, minute % 60)))
                    .append(row("Next Bus in:", nextBus(minute, offset)));
        }
        return page.append("</table></body></html>").toString();
    }

    private static int offset(String[] route, String stopName) {
        for (int i = 2; i < route.length; i += 2) {
            if (route[i].equals(stopName)) {
                return Integer.parseInt(route[i + 1]);
            }
        }
        return -1;
    }

    /**
     * Minutes until the next bus at a stop this many minutes from the first stop, "&lt;5 min" when
     * under five; after the last bus, the wait until the first one of the next day.
     */
    static String nextBus(int minute, int offset) {
        int wait = -1;
        for (int departure = FIRST_DEPARTURE; departure <= LAST_DEPARTURE && wait < 0; departure += HEADWAY) {
            if (departure + offset >= minute) {
                wait = departure + offset - minute;
            }
        }
        if (wait < 0) {
            wait = 24 * 60 - minute + FIRST_DEPARTURE + offset;
        }
        return wait < 5 ? "&lt;5 min" : wait + " min";
    }

    private static String row(String header, String value) {
        return "<tr><td class=\"resultheading\">" + header + "</td><td class=\"result\">" + value + "</td></tr>";
    }
}
