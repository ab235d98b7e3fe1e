/*
 * Stand-in for the app's own server, which cannot be had: written from the app's calls alone.
 * It keeps drivers, trips, settlements and places in memory, loaded from a seed file
 * (stubs/server/seed.json, or one a test or run hands in), and computes every answer from that
 * state. It listens on localhost only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInServer {

    public static final int DEFAULT_PORT = 8088;
    public static final String SEED = "stubs/server/seed.json";

    private final HttpServer server;
    private final JSONObject state;
    private final Map<String, List<double[]>> tripPoints = new HashMap<>();
    /** The query of the last request, for a caller that checks what the app asked. */
    public volatile String lastQuery;
    /** The method and the fields (query and body) of the last request. */
    public volatile String lastMethod;
    public volatile Map<String, String> lastFields;

    /**
     * Seed trips give "days_ago" (0 = today); their dates are fixed when the seed loads.
     */
    public StandInServer(int port, String seedJson) throws IOException, JSONException {
        state = new JSONObject(seedJson);
        JSONArray trips = state.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            Calendar day = today();
            day.add(Calendar.DAY_OF_MONTH, -trips.getJSONObject(i).optInt("days_ago"));
            trips.getJSONObject(i).put("date", day.getTimeInMillis());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer startWithSeed(int port) throws IOException, JSONException {
        return new StandInServer(port, new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = startWithSeed(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in server on http://localhost:" + s.port() + "/api/?");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> in = new HashMap<>();
            lastQuery = ex.getRequestURI().getRawQuery();
            lastMethod = ex.getRequestMethod();
            lastFields = in;
            parseForm(ex.getRequestURI().getRawQuery(), in);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    in.put(key, json.get(key).toString());
                }
            } else {
                parseForm(body, in);
            }
            JSONObject out = ex.getRequestURI().getPath().equals("/json") ? whereIs(in) : answer(in);
            byte[] bytes = (out == null ? "Not found" : out.toString()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", out == null ? "text/plain" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(Map<String, String> in) throws JSONException {
        String type = in.getOrDefault("type", "");
        switch (type) {
            case "driver_statistics":
                return statistics(in.getOrDefault("driver_id", ""));
            case "driver_shift":
                return shift(in.getOrDefault("driver_id", ""), in.getOrDefault("shiftstatus", ""));
            case "settlement_history":
                return settlementHistory(in.getOrDefault("driver_id", ""));
            case "settlement_request_amount":
                return requestAmount(in.getOrDefault("driver_id", ""), in.get("start_date"), in.get("end_date"));
            case "settlement_payment_request":
                return paymentRequest(in);
            case "driver_location_history":
                return locationHistory(in);
            case "driver_dropoff_location_completed":
                return dropoff(in.getOrDefault("driver_id", ""));
            default:
                return null;
        }
    }

    private JSONObject statistics(String driverId) throws JSONException {
        JSONObject driver = driver(driverId);
        if (driver == null)
            return message(0, "Driver not found");
        int completed = 0, rejected = 0, cancelled = 0, total = 0, minutes = 0;
        double earnings = 0, today = 0;
        for (JSONObject trip : trips(driverId)) {
            total++;
            switch (trip.getString("status")) {
                case "completed":
                    completed++;
                    minutes += trip.optInt("minutes");
                    earnings += trip.getDouble("fare");
                    if (trip.optInt("days_ago") == 0)
                        today += trip.getDouble("fare");
                    break;
                case "rejected":
                    rejected++;
                    break;
                case "cancelled":
                    cancelled++;
                    break;
            }
        }
        JSONObject detail = new JSONObject();
        detail.put("completed_trip", String.valueOf(completed));
        detail.put("overall_rejected_trips", String.valueOf(rejected));
        detail.put("cancelled_trips", String.valueOf(cancelled));
        detail.put("total_trip", String.valueOf(total));
        detail.put("time_driven", String.format(Locale.UK, "%d:%02d", minutes / 60, minutes % 60));
        detail.put("total_earnings", money(earnings));
        detail.put("today_earnings", money(today));
        detail.put("shift_status", driver.optString("shift_status", "OUT"));
        return new JSONObject().put("status", 1).put("detail", detail);
    }

    private JSONObject shift(String driverId, String shift) throws JSONException {
        JSONObject driver = driver(driverId);
        if (driver == null || !(shift.equals("IN") || shift.equals("OUT")))
            return message(0, "Invalid driver or shift status");
        if (shift.equals("IN")) {
            driver.put("shift_status", "IN");
            return message(1, "Shift started");
        }
        if (tripWithStatus(driverId, "ongoing") != null)
            return message(-4, "Finish the trip under way before ending the shift");
        driver.put("shift_status", "OUT");
        return message(2, "Shift ended");
    }

    private JSONObject settlementHistory(String driverId) throws JSONException {
        JSONArray settlements = state.getJSONArray("settlements");
        JSONArray list = new JSONArray();
        for (int i = 0; i < settlements.length(); i++) {
            JSONObject s = settlements.getJSONObject(i);
            if (!s.getString("driver_id").equals(driverId))
                continue;
            double amount = s.getDouble("amount");
            list.put(new JSONObject().put("date", s.getString("date"))
                    .put("paymentby", (amount >= 0 ? "Driver pays" : "Admin pays") + " (" + s.getString("state") + ")")
                    .put("payment", money(Math.abs(amount))));
        }
        if (list.length() == 0)
            return new JSONObject().put("status", "0").put("message", "No settlements yet");
        double owed = 0;
        for (JSONObject trip : trips(driverId))
            if (trip.getString("status").equals("completed") && settlementCovering(driverId, trip.getLong("date")) == null)
                owed += owedToAdmin(trip);
        return new JSONObject().put("status", "1").put("net_earning", money(owed)).put("settlement_history_list", list);
    }

    private JSONObject requestAmount(String driverId, String start, String end) throws JSONException {
        long from, to;
        try {
            from = parseDate(start);
            to = parseDate(end);
        } catch (ParseException | NullPointerException e) {
            return new JSONObject().put("status", "0").put("message", "Unreadable dates");
        }
        if (to < from)
            return new JSONObject().put("status", "0").put("message", "The end date is before the start date");
        double total = 0, cash = 0, card = 0;
        JSONArray grid = new JSONArray();
        for (JSONObject trip : trips(driverId)) {
            long date = trip.getLong("date");
            if (!trip.getString("status").equals("completed") || date < from || date > to)
                continue;
            double fare = trip.getDouble("fare");
            total += fare;
            if (trip.optString("payment", "cash").equals("card"))
                card += fare;
            else
                cash += fare;
            grid.put(new JSONObject().put("tripID", trip.getString("trip_id")).put("Date", formatDate(date)).put("TripCost", money(fare)));
        }
        if (grid.length() == 0)
            return new JSONObject().put("status", "2").put("message", "No trips in this range");
        double commission = total * state.getDouble("commission_percent") / 100;
        double net = total - commission;
        boolean pending = pendingSettlement(driverId) != null;
        JSONObject ret = new JSONObject().put("driver_id", driverId).put("start_date", start).put("end_date", end)
                .put("total_earnings", money(total)).put("admin_commission_value", money(commission))
                .put("net_earnings", money(net)).put("cash_collected", money(cash)).put("card_payment", money(card))
                .put("yet_pay_admin", money(cash - net));
        return new JSONObject().put("status", "1")
                .put("status_msg", grid.length() + " trips from " + start + " to " + end)
                .put("msgOnBottom", pending ? "A settlement request is pending" : "One request covers the whole range")
                .put("request_button", !pending && Math.abs(cash - net) >= 0.005)
                .put("disabledButton", pending ? "true" : "false")
                .put("return_response", ret).put("gridList", grid);
    }

    private JSONObject paymentRequest(Map<String, String> in) throws JSONException {
        String driverId = in.getOrDefault("driver_id", "");
        if (driver(driverId) == null)
            return message(0, "Driver not found");
        if (pendingSettlement(driverId) != null)
            return message(0, "A settlement request is already pending");
        long from, to;
        try {
            from = parseDate(in.get("start_date"));
            to = parseDate(in.get("end_date"));
        } catch (ParseException | NullPointerException e) {
            return message(0, "Unreadable dates");
        }
        state.getJSONArray("settlements").put(new JSONObject().put("driver_id", driverId)
                .put("date", formatDate(today().getTimeInMillis())).put("from", from).put("to", to)
                .put("amount", Double.parseDouble(in.getOrDefault("yet_pay_admin", "0"))).put("state", "pending"));
        return message(1, "Settlement request sent");
    }

    private JSONObject locationHistory(Map<String, String> in) throws JSONException {
        String driverId = in.getOrDefault("driver_id", "");
        JSONObject driver = driver(driverId);
        if (driver == null)
            return message(-3, "Driver not found");
        String tripId = in.getOrDefault("trip_id", "");
        List<double[]> points = tripPoints.computeIfAbsent(tripId, k -> new ArrayList<>());
        for (String pair : in.getOrDefault("locations", "").split("\\|")) {
            String[] ll = pair.split(",");
            if (ll.length == 2)
                points.add(new double[]{Double.parseDouble(ll[0]), Double.parseDouble(ll[1])});
        }
        if (driver.optBoolean("logged_in_elsewhere"))
            return message(15, "You have logged in on another device");
        JSONObject offered = tripWithStatus(driverId, "offered");
        if (offered != null) {
            JSONObject reply = message(5, "New trip request");
            for (java.util.Iterator<String> keys = offered.keys(); keys.hasNext(); ) {
                String key = keys.next();
                reply.put(key, offered.get(key));
            }
            return reply.put("status", 5);
        }
        JSONObject ongoing = tripWithStatus(driverId, "ongoing");
        if (ongoing != null && ongoing.optString("cancelled_by").equals("passenger"))
            return message(7, "The passenger cancelled the trip");
        if (ongoing != null && ongoing.optString("cancelled_by").equals("dispatcher"))
            return message(16, "The dispatcher cancelled the trip");
        if (tripWithStatus(driverId, "assigned") != null)
            return message(11, "The dispatcher assigned you a trip");
        double km = 0;
        for (int i = 1; i < points.size(); i++)
            km += haversine(points.get(i - 1), points.get(i));
        JSONObject reply = message(1, "Location saved").put("distance", Math.round(km * 1000) / 1000.0);
        JSONObject trip = trip(tripId);
        if (trip != null && trip.has("drop_lat") && !points.isEmpty()) {
            double[] drop = {trip.getDouble("drop_lat"), trip.getDouble("drop_lng")};
            reply.put("drop_location_status", haversine(points.get(points.size() - 1), drop) <= 0.1 ? "true" : "false");
        }
        return reply;
    }

    private JSONObject dropoff(String driverId) throws JSONException {
        JSONObject ongoing = tripWithStatus(driverId, "ongoing");
        if (ongoing == null)
            return new JSONObject().put("status", "0").put("message", "No trip under way");
        ongoing.put("status", "dropped");
        return new JSONObject().put("status", "1").put("message", "Passenger dropped off");
    }

    private JSONObject whereIs(Map<String, String> in) throws JSONException {
        JSONArray places = state.getJSONArray("places");
        String[] ll = in.getOrDefault("latlng", "").split(",");
        if (ll.length != 2 || places.length() == 0)
            return new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        double[] at = {Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = haversine(at, new double[]{p.getDouble("lat"), p.getDouble("lng")});
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return new JSONObject().put("status", "OK")
                .put("results", new JSONArray().put(new JSONObject().put("formatted_address", nearest.getString("address"))));
    }

    // ---- state look-ups and rules ----

    private JSONObject driver(String id) throws JSONException {
        JSONArray drivers = state.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++)
            if (drivers.getJSONObject(i).getString("id").equals(id))
                return drivers.getJSONObject(i);
        return null;
    }

    private List<JSONObject> trips(String driverId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray trips = state.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++)
            if (trips.getJSONObject(i).getString("driver_id").equals(driverId))
                out.add(trips.getJSONObject(i));
        return out;
    }

    private JSONObject trip(String tripId) throws JSONException {
        JSONArray trips = state.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++)
            if (trips.getJSONObject(i).getString("trip_id").equals(tripId))
                return trips.getJSONObject(i);
        return null;
    }

    private JSONObject tripWithStatus(String driverId, String status) throws JSONException {
        for (JSONObject trip : trips(driverId))
            if (trip.getString("status").equals(status))
                return trip;
        return null;
    }

    private JSONObject pendingSettlement(String driverId) throws JSONException {
        JSONArray settlements = state.getJSONArray("settlements");
        for (int i = 0; i < settlements.length(); i++) {
            JSONObject s = settlements.getJSONObject(i);
            if (s.getString("driver_id").equals(driverId) && s.getString("state").equals("pending"))
                return s;
        }
        return null;
    }

    private JSONObject settlementCovering(String driverId, long date) throws JSONException {
        JSONArray settlements = state.getJSONArray("settlements");
        for (int i = 0; i < settlements.length(); i++) {
            JSONObject s = settlements.getJSONObject(i);
            if (s.getString("driver_id").equals(driverId) && s.has("from") && date >= s.getLong("from") && date <= s.getLong("to"))
                return s;
        }
        return null;
    }

    /**
     * What a completed trip leaves the driver owing the admin: the commission on cash trips, the
     * commission less the fare on card trips (the admin then owes the driver).
     */
    private double owedToAdmin(JSONObject trip) throws JSONException {
        double fare = trip.getDouble("fare");
        double commission = fare * state.getDouble("commission_percent") / 100;
        return trip.optString("payment", "cash").equals("card") ? commission - fare : commission;
    }

    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private static JSONObject message(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private static String money(double value) {
        return String.format(Locale.UK, "%.2f", value);
    }

    private static Calendar today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static long parseDate(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.UK);
        format.setLenient(false);
        return format.parse(text).getTime();
    }

    private static String formatDate(long millis) {
        return new SimpleDateFormat("d-M-yyyy", Locale.UK).format(new Date(millis));
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
