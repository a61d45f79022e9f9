// Stand-in for the taxi dispatch server (test code): GET /taxi/index.php, the login and the poll of
// the driver's app. Each command of the query changes the state and is answered with its tag.
package com.draremex.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Poll {
    /** The payment-status query of an unpaid order: &get_unpaid_order=<id_order>. */
    static final String UNPAID_QUERY = "get_unpaid_order";

    /** Keys that start a command; the keys after one, up to the next, belong to it. */
    private static final Set<String> COMMANDS = new HashSet<>(Arrays.asList("id_car", "get_time", "get_order",
            "get_my_order", "set_order", "get_areas_info", "set_car_line", "take_order", "get_car_line_areas",
            "set_sos", "x", "set_work_status", "set_left_order", "get_account_info", "set_message", "log_in",
            "get_cars_position", "set_phone_to_client", "pay_order_by_cash", "send_pay_link_by_sms",
            UNPAID_QUERY, "set_real_time", "set_auction"));
    /** The only values the app URL-encodes. */
    private static final Set<String> ENCODED = new HashSet<>(Arrays.asList("text", "reason", "tzt", "id_car", "pass",
            "payer_phone"));
    /** Commands kept in Driver.commands. */
    private static final Set<String> RECORDED = new HashSet<>(Arrays.asList("log_in", "set_order", "set_car_line",
            "take_order", "set_sos", "set_work_status", "set_left_order", "set_message", "set_phone_to_client",
            "pay_order_by_cash", "send_pay_link_by_sms", "set_auction"));

    /** Commands that change the state (the others only ask). */
    private static final Set<String> CHANGES = new HashSet<>(Arrays.asList("set_order", "set_car_line",
            "take_order", "set_sos", "x", "set_work_status", "set_left_order", "set_message", "set_phone_to_client",
            "pay_order_by_cash", "send_pay_link_by_sms", "set_real_time", "travel_time_now", "set_auction"));

    /**
     * Splits the query in order: the same key may come several times (id_order of set_order and
     * of take_order...), so it cannot be read as a map.
     */
    static List<Dispatch.Command> parse(String query) {
        List<Dispatch.Command> list = new ArrayList<>();
        Dispatch.Command cur = null;
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            if (ENCODED.contains(key)) value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            // travel_time_now alone is the own trip's meter data; after set_real_time it is part of it
            boolean starts = COMMANDS.contains(key)
                    || key.equals("travel_time_now") && (cur == null || !cur.name.equals("set_real_time"));
            if (starts || cur == null) {
                cur = new Dispatch.Command(key, value);
                list.add(cur);
            } else {
                cur.params.put(key, value);
            }
            cur.raw.append('&').append(part);
        }
        return list;
    }

    static String reply(Dispatch dsp, String query) {
        synchronized (dsp) {
            List<Dispatch.Command> commands = parse(query);
            Driver d = null;
            for (Dispatch.Command c : commands) {
                if (c.name.equals("id_car")) {
                    Driver found = dsp.driver(c.value);
                    if (found != null && found.pass.equals(c.get("pass"))) d = found;
                }
            }
            if (d == null) return "<s></s>";

            Map<String, List<String[]>> tags = new LinkedHashMap<>();
            boolean poll = false;
            // the changes first, so that the lists in the same reply show them
            for (Dispatch.Command c : commands) {
                // take_order and set_left_order are resent until acknowledged: taken once
                boolean fresh = !c.name.equals("take_order") && !c.name.equals("set_left_order")
                        || d.applied.add(c.raw.toString());
                if (fresh && RECORDED.contains(c.name)) d.commands.add(c);
                poll |= c.name.equals("get_time");
                if (CHANGES.contains(c.name)) answer(dsp, d, c, fresh, tags);
            }
            for (Dispatch.Command c : commands) {
                if (!CHANGES.contains(c.name)) answer(dsp, d, c, true, tags);
            }
            if (poll) {
                put(tags, "order_assigned", dsp.offeredRows(d));
                put(tags, "auction", dsp.auctionRows(d));
                put(tags, "sinfo", dsp.sectorInfoRows(d));
                Dispatch.Message m = dsp.nextMessage(d);
                if (m != null) put(tags, "message", row(m.text, String.valueOf(m.id)));
            }
            StringBuilder sb = new StringBuilder("<s>");
            for (Map.Entry<String, List<String[]>> e : tags.entrySet()) {
                sb.append('<').append(e.getKey()).append('>');
                Integer cut = dsp.columns.get(e.getKey());
                for (String[] r : e.getValue()) {
                    sb.append("<br>").append(String.join("|", cut == null ? r : Arrays.copyOf(r, Math.min(cut, r.length))));
                }
                sb.append("</").append(e.getKey()).append('>');
            }
            return sb.append("</s>").toString();
        }
    }

    private static void answer(Dispatch dsp, Driver d, Dispatch.Command c, boolean fresh,
                               Map<String, List<String[]>> tags) {
        switch (c.name) {
            case "log_in":
                if (c.get("app_version") != null) d.appVersion = c.get("app_version");
                put(tags, "login", row(dsp.loginRow(d)));
                if (c.get("login_id") != null) put(tags, "login_id", row(c.get("login_id")));
                put(tags, "tarif", dsp.tariffRows());
                put(tags, "tarif_add", dsp.tariffExtras);
                put(tags, "tarif_km", dsp.tariffKm);
                put(tags, "tarif_time", dsp.tariffTime);
                put(tags, "area_border", dsp.zones);
                put(tags, "tarif_area", dsp.zonePrices);
                put(tags, "tariff_area_time", dsp.zoneTimePrices);
                put(tags, "taxi_name", row(dsp.taxiName));
                put(tags, "pay_links", dsp.payLinks);
                put(tags, "rating", dsp.ratingRows(d));
                if (!dsp.printer.isEmpty()) put(tags, "printer", row(dsp.printer));
                put(tags, "cancel_reasons", dsp.cancelReasons);
                put(tags, "car_line_areas", dsp.sectorRows(d));
                break;
            case "get_time":
                put(tags, "get_time", row(Dispatch.time(System.currentTimeMillis() + dsp.clockOffset)));
                break;
            case "get_order":
                put(tags, "order", dsp.freeOrderRows(d, false));
                put(tags, "pr_order", dsp.freeOrderRows(d, true));
                break;
            case "get_my_order":
                put(tags, "my_order", dsp.myOrderRows(d));
                break;
            case "set_order":
                put(tags, "set_order", row(dsp.requestOrder(d, id(c.get("id_order"))) ? "1" : "0"));
                break;
            case "get_areas_info":
                put(tags, "areas_info", dsp.areaInfoRows(id(c.get("id_area"))));
                break;
            case "set_car_line":
                dsp.carLine(d, c.value, id(c.get("id_area")), c.get("job_time"));
                put(tags, "set_car_line", row("1"));
                break;
            case "take_order":
                if (fresh) dsp.takeOrder(d, c);
                put(tags, "take_order", row(c.get("take_order_id")));
                break;
            case "get_car_line_areas":
                put(tags, "car_line_areas", dsp.sectorRows(d));
                break;
            case "set_sos":
                dsp.sos(d);
                put(tags, "set_sos", row("1"));
                break;
            case "x":
                d.lat = Dispatch.num(c.value, d.lat);
                d.lon = Dispatch.num(c.get("y"), d.lon);
                break;
            case "set_work_status":
                d.workStatus = id(c.value);
                put(tags, "work_status", row(String.valueOf(d.workStatus)));
                break;
            case "set_left_order":
                put(tags, "set_left_order", row(c.get("left_order_id")));
                break;
            case "get_account_info":
                put(tags, "account_info", dsp.accountRows(d, c.get("page") == null ? 1 : id(c.get("page"))));
                put(tags, "account_balance", row(Dispatch.num(d.balance)));
                break;
            case "set_message":
                put(tags, "set_message", row("1"));
                break;
            case "get_cars_position":
                put(tags, "cars_position", dsp.carRows(d, c.get("call_position")));
                break;
            case "set_phone_to_client":
                put(tags, "set_phone_to_client", row(dsp.phoneClient(d, id(c.get("id_order"))) ? "1" : "0"));
                break;
            case "pay_order_by_cash": {
                Order o = dsp.unpaidOrder(d);
                if (o != null) dsp.markPaid(o.id, "cash");
                put(tags, "pay_by_cash", row("t"));
                break;
            }
            case "send_pay_link_by_sms": {
                Order o = dsp.unpaidOrder(d);
                if (o != null) o.smsPhone = c.get("payer_phone") == null ? "" : c.get("payer_phone");
                put(tags, "pay_sms_send", row(o != null ? "t" : "f"));
                break;
            }
            case UNPAID_QUERY:
                put(tags, "unpaid_orders", dsp.unpaidRows(d, id(c.value)));
                break;
            case "set_real_time":
            case "travel_time_now":
                d.realTime = c;
                break;
            case "set_auction":
                dsp.bid(d, c);
                put(tags, "set_auction", row("1"));
                break;
            default:
                break;
        }
    }

    /** Adds a tag once; never an empty one (the app's parser cannot take it). */
    private static void put(Map<String, List<String[]>> tags, String tag, List<String[]> rows) {
        if (!rows.isEmpty() && !tags.containsKey(tag)) tags.put(tag, rows);
    }

    private static List<String[]> row(String... cols) {
        List<String[]> rows = new ArrayList<>();
        rows.add(cols);
        return rows;
    }

    private static int id(String s) {
        return (int) Dispatch.num(s, 0);
    }
}
