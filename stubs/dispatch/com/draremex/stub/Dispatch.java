// Stand-in for the taxi dispatch server (test code): the state of one taxi service, the calls tests
// make on it, and the rows of the replies computed from it. DispatchServer serves it over HTTP.
package com.draremex.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Dispatch {
    public int serviceId = 1;
    public String taxiName = "Stand-in Taxi";
    public String currency = "UAH";
    /** Percent of a finished order's price charged to the driver's balance. */
    public double commissionPercent = 10;
    /** Colour of the service logo (0xRRGGBB). */
    public int logoColor = 0x1565C0;
    /** The pay link of an unpaid order is this followed by the order id. */
    public String payUrl = "https://pay.example/order/";
    public boolean smsPayLinks = true;
    /** False for a server of an older version: its free order rows end before the address list (25). */
    public boolean addressLists = true;

    public final List<Tariff> tariffs = new ArrayList<>();
    /** Extras (tarif_add): id, name, cost, 1 = percent, t = offered in the picker. */
    public final List<String[]> tariffExtras = new ArrayList<>();
    /** tarif_km: tariff number, from km, to km, price per km. */
    public final List<String[]> tariffKm = new ArrayList<>();
    /** tarif_time: tariff number, from HH:mm:ss, to HH:mm:ss, price, type. */
    public final List<String[]> tariffTime = new ArrayList<>();
    /** Zones (area_border): zone id, then lng|lat of each corner, the first corner repeated last. */
    public final List<String[]> zones = new ArrayList<>();
    /** Zone prices (tarif_area): tariff number, zone id, entry fee (<0 none), price per km (0 = the
     * tariff's), start price inside, finish price inside. */
    public final List<String[]> zonePrices = new ArrayList<>();
    /** Zone prices in a time window (tariff_area_time): a zone price row as above, then from HH:mm:ss,
     * to HH:mm:ss (the order's time of day). */
    public final List<String[]> zoneTimePrices = new ArrayList<>();
    /** text, f = offered on the wait screen, f = offered in the accept dialog. */
    public final List<String[]> cancelReasons = new ArrayList<>();
    /** id, name, URL. */
    public final List<String[]> payLinks = new ArrayList<>();
    /** Receipt template, lines separated by \n; "" = none. */
    public String printer = "";
    /** How far the server's clock is ahead of the device's, in ms (get_time). */
    public long clockOffset;
    public final List<AppVersion> appVersions = new ArrayList<>();
    /** Columns a tag's rows are cut to (tag -> count), as a server of an older version sends them. */
    public final Map<String, Integer> columns = new LinkedHashMap<>();
    /** False: the service has no routing set up, and its route call answers 200 with an empty body. */
    public boolean routing = true;

    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Sector> sectors = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    private int nextOrderId = 100;
    private int nextId = 1;

    // ---- set-up and dispatcher actions (tests) ----

    public synchronized Driver addDriver(String login, String pass, String callSign) {
        Driver d = new Driver(login, pass, callSign, "key-" + login + "-" + (nextId++));
        drivers.put(login, d);
        return d;
    }

    public synchronized Driver driver(String login) {
        return drivers.get(login);
    }

    public synchronized Tariff addTariff(String name, double minPrice, double pricePerKm) {
        Tariff t = new Tariff(name, minPrice, pricePerKm);
        tariffs.add(t);
        return t;
    }

    /** A free order for now; set preTime on it to make it a pre-order. */
    public synchronized Order addOrder(String address, double lat, double lon, int tariff) {
        Order o = new Order(nextOrderId++, address, now());
        o.lat = lat;
        o.lon = lon;
        o.tariff = tariff;
        orders.put(o.id, o);
        return o;
    }

    public synchronized Order order(int id) {
        return orders.get(id);
    }

    /** The dispatcher offers the order to the driver: order_assigned until he answers. */
    public synchronized void assign(int orderId, String login) {
        Order o = orders.get(orderId);
        o.state = Order.State.OFFERED;
        o.driver = login;
    }

    public synchronized void cancel(int orderId) {
        orders.get(orderId).state = Order.State.CANCELLED;
    }

    public synchronized void startAuction(int orderId, double price) {
        Order o = orders.get(orderId);
        o.auction = true;
        o.auctionPrice = price;
    }

    /** Gives the order to a driver who bid on it, at his price and minutes. */
    public synchronized void award(int orderId, String login) {
        Order o = orders.get(orderId);
        Command bid = o.bids.get(login);
        o.auction = false;
        o.state = Order.State.ACCEPTED;
        o.driver = login;
        o.price = num(bid.get("price"), o.auctionPrice);
        o.deadline = time(System.currentTimeMillis() + 60000L * (long) num(bid.get("time"), 0));
    }

    public synchronized Message sendMessage(String login, String text) {
        Message m = new Message(nextId++, text);
        drivers.get(login).inbox.add(m);
        return m;
    }

    public synchronized Sector addSector(int id, String name) {
        Sector s = new Sector(id, name);
        sectors.put(id, s);
        return s;
    }

    public synchronized Sector sector(int id) {
        return sectors.get(id);
    }

    /** The dispatcher deletes the sector. */
    public synchronized void removeSector(int id) {
        sectors.remove(id);
    }

    /** A car that is not one of the drivers here, shown on the map. */
    public synchronized void setCar(String callSign, double lat, double lon, int icon) {
        cars.put(callSign, new Car(callSign, lat, lon, icon));
    }

    /** The car left the map. */
    public synchronized void removeCar(String callSign) {
        cars.remove(callSign);
    }

    /** The passenger paid the order (e.g. through the pay link). */
    public synchronized void markPaid(int orderId, String how) {
        Order o = orders.get(orderId);
        o.paid = true;
        o.paidBy = how;
    }

    /** Books an amount on the driver's account (top-up > 0, charge < 0). */
    public synchronized void book(String login, double amount, String title, String details) {
        Driver d = drivers.get(login);
        d.balance = round2(d.balance + amount);
        d.account.add(0, new String[]{title, (amount >= 0 ? "+" : "") + num(amount), details, now(),
                String.valueOf(nextId++)});
    }

    /** A passenger marks the driver (1..5) with a comment. */
    public synchronized void rate(String login, int mark, String comment) {
        drivers.get(login).marks.add(0, new String[]{String.valueOf(mark), comment});
    }

    public synchronized AppVersion addAppVersion(String version, byte[] apk) {
        AppVersion v = new AppVersion(version, apk);
        appVersions.add(v);
        return v;
    }

    // ---- what the driver's app asks for (Poll, Rest) ----

    /** set_order: the driver asks for a free order; true when it is now offered to him. */
    synchronized boolean requestOrder(Driver d, int orderId) {
        Order o = orders.get(orderId);
        if (o == null) return false;
        if (o.state == Order.State.FREE && !o.auction) {
            o.state = Order.State.OFFERED;
            o.driver = d.login;
        }
        return o.state == Order.State.OFFERED && d.login.equals(o.driver);
    }

    /** take_order=N: moves the driver's order as the code says (id_order=0 is only a log). */
    synchronized void takeOrder(Driver d, Command c) {
        Order o = orders.get((int) num(c.get("id_order"), 0));
        if (o == null) return;
        boolean offered = o.state == Order.State.FREE
                || o.state == Order.State.OFFERED && d.login.equals(o.driver);
        switch (c.value) {
            case "1":
                if (offered) {
                    o.state = Order.State.ACCEPTED;
                    o.driver = d.login;
                    o.deadline = time(System.currentTimeMillis() + 60000L * (long) num(c.get("minutes"), 0));
                }
                break;
            case "2":
                if (o.heldBy(d) && o.state == Order.State.ACCEPTED) o.state = Order.State.ON_POSITION;
                break;
            case "3":
            case "7":
                if (o.heldBy(d) && o.state != Order.State.IN_TRIP) o.state = Order.State.IN_TRIP;
                break;
            case "4":
                if (o.heldBy(d) && o.state != Order.State.IN_TRIP) o.state = Order.State.NO_SHOW;
                break;
            case "5":
                if (o.heldBy(d) || o.state == Order.State.OFFERED && d.login.equals(o.driver)) {
                    o.state = Order.State.FREE;
                    o.driver = null;
                    o.deadline = "";
                }
                break;
            case "6":
                if (o.heldBy(d)) finish(d, o, c);
                break;
        }
    }

    private void finish(Driver d, Order o, Command c) {
        double price = num(c.get("price_fact"), 0);
        o.state = Order.State.DONE;
        o.facts = c;
        o.paid = o.payment == 1;
        o.commission = round2(price * commissionPercent / 100);
        book(d.login, -o.commission, "Order " + o.id, o.address);
        d.trips.add(new Driver.Trip(now(), route(o), price, round2(num(c.get("distance_fact"), 0) / 1000),
                String.valueOf((long) num(c.get("time_wait_fact"), 0) / 60), o.commission));
    }

    /** set_car_line: 1 join the sector's line, 2 leave the current line, 4 leave that sector's line. */
    synchronized void carLine(Driver d, String code, int sectorId, String jobTime) {
        if (code.equals("1") && sectors.containsKey(sectorId)) {
            leaveLine(d);
            sectors.get(sectorId).queue.add(d.login);
            d.sectorId = sectorId;
            d.jobTime = jobTime == null ? "" : jobTime;
        } else if (code.equals("2") || code.equals("4") && d.sectorId == sectorId) {
            leaveLine(d);
        }
    }

    private void leaveLine(Driver d) {
        Sector s = sectors.get(d.sectorId);
        if (s != null) s.queue.remove(d.login);
        d.sectorId = 0;
    }

    /** set_sos: every other driver of the service gets the "#sos/<call sign>" command message. */
    synchronized void sos(Driver d) {
        for (Driver other : drivers.values()) {
            if (other != d) other.inbox.add(new Message(nextId++, "#sos/" + d.callSign));
        }
    }

    /** set_phone_to_client: true when the order is his and the passenger has a phone. */
    synchronized boolean phoneClient(Driver d, int orderId) {
        Order o = orders.get(orderId);
        return o != null && o.heldBy(d) && !o.phone.isEmpty();
    }

    /** The driver's finished order that waits for the passenger's payment, or null. */
    synchronized Order unpaidOrder(Driver d) {
        for (Order o : orders.values()) {
            if (o.state == Order.State.DONE && !o.paid && d.login.equals(o.driver)) return o;
        }
        return null;
    }

    synchronized void bid(Driver d, Command c) {
        Order o = orders.get((int) num(c.get("id_order"), 0));
        if (o != null && o.auction) o.bids.put(d.login, c);
    }

    synchronized Message nextMessage(Driver d) {
        return d.inbox.isEmpty() ? null : d.inbox.remove(0);
    }

    // ---- rows of the replies ----

    /** The <login> row: the driver's settings with his own values filled in. */
    public synchronized String[] loginRow(Driver d) {
        String[] row = d.settings.clone();
        row[0] = d.callSign;
        row[1] = String.valueOf(serviceId);
        row[2] = String.format(java.util.Locale.ROOT, "%.2f", d.balance);
        row[3] = d.description;
        row[18] = currency;
        row[70] = d.authKey;
        return row;
    }

    /** <tarif>: row 0 is the placeholder, row n is tariff number n. */
    public synchronized List<String[]> tariffRows() {
        List<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"-", "0", "0", "0", "0", "0", "0"});
        for (Tariff t : tariffs) {
            rows.add(new String[]{t.name, num(t.kmIncluded), num(t.minPrice), num(t.pricePerKm),
                    num(t.waitPerHour), String.valueOf(t.freeWaitSeconds), String.valueOf(t.carType),
                    num(t.startPrice), num(t.hourlyPrice), t.color});
        }
        return rows;
    }

    /** <order> (pre = false) or <pr_order> (pre = true): the free orders the driver may take. */
    public synchronized List<String[]> freeOrderRows(Driver d, boolean pre) {
        List<String[]> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.state != Order.State.FREE || o.auction || o.isPreOrder() != pre) continue;
            rows.add(Arrays.copyOf(new String[]{String.valueOf(o.id), o.priority ? "1" : "", o.address, o.addition, o.comment,
                    o.preTime, o.tariff == 0 ? "" : String.valueOf(o.tariff), "", num(o.lat), num(o.lon), String.valueOf(o.payment),
                    num(o.price), String.valueOf(o.sectorId), status(o), o.created, num(o.routeKm), "", "0", "0", "",
                    "0", "0", o.clientRating, "0", "0", addresses(o), "-1"}, addressLists ? 27 : 25));
        }
        return rows;
    }

    /** <my_order>: the orders the driver accepted and has not closed; the route (28): pickup, then destination if any. */
    public synchronized List<String[]> myOrderRows(Driver d) {
        List<String[]> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.heldBy(d)) continue;
            rows.add(new String[]{String.valueOf(o.id), o.address, o.addition, o.comment, o.preTime,
                    String.valueOf(o.tariff), "", num(o.lat), num(o.lon), String.valueOf(o.payment), num(o.price),
                    String.valueOf(o.priceMode), o.discount, "0", o.phone, "0", "0", String.valueOf(o.sectorId), status(o),
                    o.created, "", num(o.destLat), num(o.destLon), num(o.routeKm), "", num(o.bonus), o.deadline, "",
                    o.lat == 0 || o.lon == 0 || o.noRoute ? "" : "[[" + num(o.lat) + "," + num(o.lon) + "]"
                            + (o.destLat != 0 || o.destLon != 0 ? ",[" + num(o.destLat) + "," + num(o.destLon) + "]" : "") + "]",
                    o.lockedUntilNear ? "t" : "f", o.clientRating, addresses(o), "-1"});
        }
        return rows;
    }

    /** <order_assigned>: the first order offered to the driver. */
    public synchronized List<String[]> offeredRows(Driver d) {
        List<String[]> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.state != Order.State.OFFERED || !d.login.equals(o.driver)) continue;
            Sector s = sectors.get(o.sectorId);
            rows.add(new String[]{String.valueOf(o.id), o.address, o.addition, o.comment, o.preTime,
                    String.valueOf(o.tariff), "", "", String.valueOf(o.payment), s == null ? "" : s.name,
                    num(o.lat), num(o.lon), num(o.price), o.isPreOrder() ? "1" : "0", num(o.routeKm), "", "0",
                    status(o), "0", "0", addresses(o)});
            break;
        }
        return rows;
    }

    /** <auction>: the first open auction the driver has not answered. */
    public synchronized List<String[]> auctionRows(Driver d) {
        List<String[]> rows = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.auction || o.state != Order.State.FREE || o.bids.containsKey(d.login)) continue;
            rows.add(new String[]{String.valueOf(o.id), o.address, o.addition, String.valueOf(o.tariff),
                    num(o.auctionPrice)});
            break;
        }
        return rows;
    }

    /** <car_line_areas>: id, name, cars in the line, the driver's place in it (0 = not in it). */
    public synchronized List<String[]> sectorRows(Driver d) {
        List<String[]> rows = new ArrayList<>();
        for (Sector s : sectors.values()) {
            rows.add(new String[]{String.valueOf(s.id), s.name, String.valueOf(s.queue.size()),
                    String.valueOf(s.queue.indexOf(d.login) + 1)});
        }
        return rows;
    }

    /** <sinfo>: the sector the driver stands in and his place; an empty name when in no line. */
    public synchronized List<String[]> sectorInfoRows(Driver d) {
        List<String[]> rows = new ArrayList<>();
        Sector s = sectors.get(d.sectorId);
        if (s != null) rows.add(new String[]{s.name, String.valueOf(s.queue.indexOf(d.login) + 1)});
        else rows.add(new String[]{"", "0"});
        return rows;
    }

    /** <areas_info>: the cars in a sector's line: call sign, 0, 1 = busy, 1 = on pause. */
    public synchronized List<String[]> areaInfoRows(int sectorId) {
        List<String[]> rows = new ArrayList<>();
        Sector s = sectors.get(sectorId);
        if (s == null) return rows;
        for (String login : s.queue) {
            Driver d = drivers.get(login);
            rows.add(new String[]{d.callSign, "0", busy(d) ? "1" : "0", d.workStatus == 1 ? "1" : "0"});
        }
        return rows;
    }

    /** <cars_position>: the other cars (only the one asked for, if any): call sign, lat, lon, icon (empty: none, -1). */
    public synchronized List<String[]> carRows(Driver d, String callSign) {
        List<Car> list = new ArrayList<>();
        for (Driver other : drivers.values()) {
            if (other != d && (other.lat != 0 || other.lon != 0)) {
                list.add(new Car(other.callSign, other.lat, other.lon, busy(other) ? 1 : other.workStatus == 1 ? 2 : 0));
            }
        }
        list.addAll(cars.values());
        List<String[]> rows = new ArrayList<>();
        for (Car c : list) {
            if (callSign == null || callSign.equals(c.callSign)) {
                rows.add(new String[]{c.callSign, num(c.lat), num(c.lon), c.icon < 0 ? "" : String.valueOf(c.icon)});
            }
        }
        return rows;
    }

    /** <account_info>: page n (1-based) of the account history, ten rows a page. */
    public synchronized List<String[]> accountRows(Driver d, int page) {
        int from = Math.max(page - 1, 0) * 10;
        return new ArrayList<>(d.account.subList(Math.min(from, d.account.size()),
                Math.min(from + 10, d.account.size())));
    }

    /** <rating>: his mean mark, the same in percent of 5, then his last ten marks as "mark;comment". */
    public synchronized List<String[]> ratingRows(Driver d) {
        List<String[]> rows = new ArrayList<>();
        if (d.marks.isEmpty()) return rows;
        double sum = 0;
        for (String[] m : d.marks) sum += Integer.parseInt(m[0]);
        double mean = sum / d.marks.size();
        List<String> row = new ArrayList<>();
        row.add(num(round2(mean)));
        row.add(String.valueOf(Math.round(mean * 20)));
        for (String[] m : d.marks.subList(0, Math.min(10, d.marks.size()))) row.add(m[0] + ";" + m[1]);
        rows.add(row.toArray(new String[0]));
        return rows;
    }

    /** <unpaid_orders> for the payment-status query of one order; none while he still holds it. */
    public synchronized List<String[]> unpaidRows(Driver d, int orderId) {
        List<String[]> rows = new ArrayList<>();
        Order o = orders.get(orderId);
        if (o != null && o.heldBy(d)) {
            return rows; // its close may still wait in his queue: neither unpaid nor settled yet
        } else if (o != null && o.state == Order.State.DONE && !o.paid && d.login.equals(o.driver)) {
            rows.add(new String[]{String.valueOf(o.id), num(num(o.facts.get("price_fact"), 0)), currency,
                    payUrl + o.id, smsPayLinks ? "t" : "f"});
        } else {
            rows.add(new String[]{"false"});
        }
        return rows;
    }

    // ---- helpers ----

    private boolean busy(Driver d) {
        for (Order o : orders.values()) {
            if (o.heldBy(d)) return true;
        }
        return false;
    }

    /** 4: the order has coordinates (the app then shows its distance and marker). */
    private static String status(Order o) {
        return o.lat != 0 && o.lon != 0 ? "4" : "0";
    }

    /** The address list (JSON): the pickup with its sector's name, then the destination if any. */
    private String addresses(Order o) {
        Sector s = sectors.get(o.sectorId);
        return "[" + point(o.address, s == null ? "" : s.name)
                + (o.destination.isEmpty() ? "" : "," + point(o.destination, "")) + "]";
    }

    private static String point(String main, String secondary) {
        return "{\"main\":\"" + main.replace("\"", "'") + "\",\"secondary\":\"" + secondary.replace("\"", "'") + "\"}";
    }

    static String route(Order o) {
        return o.destination.isEmpty() ? o.address : o.address + " - " + o.destination;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A number as the app reads it: "." for decimals, no ".0" on whole numbers. */
    static String num(double v) {
        return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
    }

    static double num(String s, double otherwise) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    // ---- small parts of the state ----

    /** One command of a request: its key and value, then the keys that follow it (see Poll). */
    public static class Command {
        public final String name;
        public final String value;
        /** Its own key and value first, then the rest, as sent (text, reason and tzt decoded). */
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String time = now();
        final StringBuilder raw = new StringBuilder();

        public Command(String name, String value) {
            this.name = name;
            this.value = value;
            params.put(name, value);
        }

        public String get(String key) {
            return params.get(key);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }

    public static class Message {
        public final int id;
        public final String text;

        Message(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /** One row of the tariff list; number = place in the list + 1. */
    public static class Tariff {
        public String name;
        public double kmIncluded;
        public double minPrice;
        public double pricePerKm;
        public double waitPerHour;
        public int freeWaitSeconds = 180;
        /** Car-type code sent back as car_type_l; -1 = not selectable. */
        public int carType = 1;
        public double startPrice;
        public double hourlyPrice;
        public String color = "#1565c0";

        Tariff(String name, double minPrice, double pricePerKm) {
            this.name = name;
            this.minPrice = minPrice;
            this.pricePerKm = pricePerKm;
        }
    }

    public static class Sector {
        public final int id;
        public final String name;
        /** Logins in the car line, first = next to get an order. */
        public final List<String> queue = new ArrayList<>();

        Sector(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class Car {
        final String callSign;
        final double lat, lon;
        final int icon;

        Car(String callSign, double lat, double lon, int icon) {
            this.callSign = callSign;
            this.lat = lat;
            this.lon = lon;
            this.icon = icon;
        }
    }

    /** An app version offered by the update server: its notes by language and its file. */
    public static class AppVersion {
        public final String version;
        public final Map<String, List<String>> notes = new LinkedHashMap<>();
        public final byte[] apk;

        AppVersion(String version, byte[] apk) {
            this.version = version;
            this.apk = apk;
        }
    }
}
