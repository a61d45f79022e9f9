// Stand-in for the taxi dispatch server (test code): the REST calls of the driver's app,
// POST /taxi/api/v2/driver/..., with the Bearer key of the driver's login row.
package com.draremex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Rest {
    static final String PREFIX = "/taxi/api/v2/driver/";

    /** Answers one call: {status code, JSON text}. */
    static Object[] reply(Dispatch dsp, String path, String authorization, String body) {
        synchronized (dsp) {
            Driver d = null;
            for (Driver each : dsp.drivers.values()) {
                if (("Bearer " + each.authKey).equals(authorization)) d = each;
            }
            if (d == null) return answer(401, false, null);
            JsonObject in;
            try {
                in = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return answer(400, false, null);
            }
            // order/<id>/changeForBonuses, order/<id>/review; the others name the order in the body
            String[] p = path.substring(PREFIX.length()).split("/");
            boolean byPath = p.length == 3 && p[0].equals("order") && p[1].matches("\\d+");
            String call = byPath ? p[2] : String.join("/", p);
            Order o = byPath ? dsp.order(Integer.parseInt(p[1]))
                    : in.has("id_order") ? dsp.order((int) Dispatch.num(in.get("id_order").getAsString(), 0)) : null;
            switch (call) {
                case "order/received":
                    if (o == null || !d.login.equals(o.driver)) return answer(404, false, null);
                    record(d, "received", in, o);
                    return answer(200, true, null);
                case "order/notify/recalculation":
                    if (o == null || !o.heldBy(d)) return answer(404, false, null);
                    record(d, "recalculation", in, o);
                    return answer(200, true, null);
                case "changeForBonuses":
                case "review":
                    if (o == null || !d.login.equals(o.driver) || o.state != Order.State.DONE) {
                        return answer(404, false, null);
                    }
                    record(d, call, in, o);
                    return answer(200, true, null);
                case "route": {
                    if (!dsp.routing) return new Object[]{200, ""};
                    JsonObject r = new JsonObject();
                    r.addProperty("route", polyline(streets(in.getAsJsonArray("points"))));
                    return answer(200, true, r);
                }
                case "stats/ordersByDays":
                    return answer(200, true, byDays(d, in));
                case "stats/ordersByPeriod":
                case "stats/ordersInPeriod":
                    return answer(200, true, inPeriod(d, in, call.endsWith("ByPeriod")));
                default:
                    return answer(404, false, null);
            }
        }
    }

    private static void record(Driver d, String name, JsonObject in, Order o) {
        Dispatch.Command c = new Dispatch.Command(name, String.valueOf(o.id));
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            c.params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        d.commands.add(c);
    }

    /** The trips by day, newest day first, one page. */
    private static JsonArray byDays(Driver d, JsonObject in) {
        Map<String, double[]> days = new LinkedHashMap<>();
        List<Driver.Trip> trips = new ArrayList<>(d.trips);
        trips.sort((a, b) -> b.dateTime.compareTo(a.dateTime));
        for (Driver.Trip t : trips) {
            double[] sum = days.computeIfAbsent(t.dateTime.substring(0, 10), k -> new double[4]);
            sum[0]++;
            sum[1] += t.price;
            sum[2] += t.distanceKm;
            sum[3] += t.commission;
        }
        List<String> keys = new ArrayList<>(days.keySet());
        JsonArray out = new JsonArray();
        for (String day : page(keys, in)) {
            double[] sum = days.get(day);
            JsonObject o = new JsonObject();
            o.addProperty("day", day);
            o.addProperty("count", (int) sum[0]);
            o.addProperty("price", Dispatch.round2(sum[1]));
            o.addProperty("distance", Dispatch.round2(sum[2]));
            o.addProperty("commission", Dispatch.round2(sum[3]));
            out.add(o);
        }
        return out;
    }

    /** The trips from start to end (days, both included): their totals, or one page of them. */
    private static JsonElement inPeriod(Driver d, JsonObject in, boolean totals) {
        String start = in.has("start") ? in.get("start").getAsString() : "";
        String end = in.has("end") ? in.get("end").getAsString() : "9999";
        List<Driver.Trip> trips = new ArrayList<>();
        for (Driver.Trip t : d.trips) {
            String day = t.dateTime.substring(0, 10);
            if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) trips.add(t);
        }
        trips.sort((a, b) -> b.dateTime.compareTo(a.dateTime));
        if (totals) {
            double price = 0, distance = 0, commission = 0;
            for (Driver.Trip t : trips) {
                price += t.price;
                distance += t.distanceKm;
                commission += t.commission;
            }
            JsonObject o = new JsonObject();
            o.addProperty("count", trips.size());
            o.addProperty("price", Dispatch.round2(price));
            o.addProperty("distance", Dispatch.round2(distance));
            o.addProperty("commission", Dispatch.round2(commission));
            return o;
        }
        JsonArray out = new JsonArray();
        for (Driver.Trip t : page(trips, in)) {
            JsonObject o = new JsonObject();
            o.addProperty("date_time", t.dateTime);
            o.addProperty("route", t.route);
            o.addProperty("price", t.price);
            o.addProperty("distance", t.distanceKm);
            o.addProperty("time_wait", t.waitMinutes);
            o.addProperty("commission", t.commission);
            out.add(o);
        }
        return out;
    }

    /** page and limit may come as numbers or as strings. */
    private static <T> List<T> page(List<T> all, JsonObject in) {
        int page = in.has("page") ? (int) Dispatch.num(in.get("page").getAsString(), 1) : 1;
        int limit = in.has("limit") ? (int) Dispatch.num(in.get("limit").getAsString(), 10) : 10;
        int from = Math.min(Math.max(page - 1, 0) * limit, all.size());
        return all.subList(from, Math.min(from + limit, all.size()));
    }

    /** The road through the points: the streets run along the meridians and parallels, so each leg
     * goes north or south first and turns once. */
    private static JsonArray streets(JsonArray points) {
        JsonArray road = new JsonArray();
        JsonObject last = null;
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            if (last != null) {
                JsonObject corner = new JsonObject();
                corner.add("lat", p.get("lat"));
                corner.add("lng", last.get("lng"));
                road.add(corner);
            }
            road.add(p);
            last = p;
        }
        return road;
    }

    /** The points as an encoded polyline (precision 1e5). */
    static String polyline(JsonArray points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (JsonElement e : points) {
            long lat = Math.round(e.getAsJsonObject().get("lat").getAsDouble() * 1e5);
            long lng = Math.round(e.getAsJsonObject().get("lng").getAsDouble() * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static Object[] answer(int code, boolean status, JsonElement response) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (response != null) o.add("response", response);
        return new Object[]{code, o.toString()};
    }
}
