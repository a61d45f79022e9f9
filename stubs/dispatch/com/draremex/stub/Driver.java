// Stand-in for the taxi dispatch server (test code): one driver, his settings and what his app sent.
package com.draremex.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Driver {
    public final String login;
    public String pass;
    public String callSign;
    public String description = "";
    public double balance;
    /** Key of the REST calls (login column 70). */
    public String authKey;

    /**
     * The login row's columns 0..83. Columns 0 (call sign), 1 (service id), 2 (balance),
     * 3 (description), 18 (currency) and 70 (auth key) are filled from the state when sent.
     */
    public final String[] settings = (
            "||||||0|5|5|0|f|t|t|t|t|t|f|1||t|t|f|2,5,10,15|0|f|f|0|t|f|f|t|1.0|0|f|f|0||f|t|5|f|t|1|t"
            + "||f|30|0|f|0|0|0|60|t|t|f|f|f|f|f|f|f|f|60|t|f|0|f||t||SOS|f|0|0|0|t|f|t|f|f|f|t|f")
            .split("\\|", -1);

    /** 0 working, 1 on pause. */
    public int workStatus;
    public double lat, lon;
    public String appVersion = "";
    /** Sector whose car line he stands in, 0 = none. */
    public int sectorId;
    public String jobTime = "";
    /** Last real-time meter data (set_real_time / travel_time_now). */
    public Dispatch.Command realTime;

    /** Every state-changing command his app sent, in order (see {@link #sent(String)}). */
    public final List<Dispatch.Command> commands = new CopyOnWriteArrayList<>();
    /** Messages to him not yet delivered. */
    final List<Dispatch.Message> inbox = new ArrayList<>();
    /** Account history, newest first: title, signed amount, details, extra line, id. */
    public final List<String[]> account = new CopyOnWriteArrayList<>();
    /** Finished trips for the statistics. */
    public final List<Trip> trips = new CopyOnWriteArrayList<>();
    /** Passengers' marks of him, newest first: mark 1..5, comment. */
    public final List<String[]> marks = new CopyOnWriteArrayList<>();
    final Set<String> applied = new HashSet<>();

    Driver(String login, String pass, String callSign, String authKey) {
        this.login = login;
        this.pass = pass;
        this.callSign = callSign;
        this.authKey = authKey;
    }

    /** The commands named so (take_order, set_auction, set_message, set_sos, review...). */
    public List<Dispatch.Command> sent(String name) {
        List<Dispatch.Command> list = new ArrayList<>();
        for (Dispatch.Command c : commands) {
            if (c.name.equals(name)) list.add(c);
        }
        return list;
    }

    public static class Trip {
        /** "yyyy-MM-dd HH:mm:ss" */
        public final String dateTime;
        public final String route;
        public final double price, distanceKm, commission;
        public final String waitMinutes;

        public Trip(String dateTime, String route, double price, double distanceKm, String waitMinutes,
                    double commission) {
            this.dateTime = dateTime;
            this.route = route;
            this.price = price;
            this.distanceKm = distanceKm;
            this.waitMinutes = waitMinutes;
            this.commission = commission;
        }
    }
}
