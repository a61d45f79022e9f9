// Stand-in for the taxi dispatch server (test code): one order and where it stands.
package com.draremex.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public class Order {
    /** FREE: in the free (or pre-order) list; OFFERED: waits for the driver's answer. */
    public enum State { FREE, OFFERED, ACCEPTED, ON_POSITION, IN_TRIP, NO_SHOW, DONE, CANCELLED }

    public final int id;
    public String address;
    public String addition = "";
    public String comment = "";
    public String destination = "";
    /** "" for an order for now, else "yyyy-MM-dd HH:mm:ss": then it is a pre-order. */
    public String preTime = "";
    /** Tariff number: row of the tariff list, 1-based; 0 = none, an empty field in the free order lists. */
    public int tariff;
    public double lat, lon, destLat, destLon;
    /** 0 cash, 1 cashless (settled by the dispatcher), 2/3 card. */
    public int payment;
    /** Dispatcher's price, 0 = none (metered). */
    public double price;
    /** 0 metered, 1-4 fixed price modes (my_order column 11). */
    public int priceMode;
    /** The passenger's discount (my_order column 12): "" when he has none. */
    public String discount = "0";
    /** The passenger's bonus, taken off the sum to pay (my_order column 25). */
    public double bonus;
    public int sectorId;
    public double routeKm;
    /** The dispatcher drew no route for it: my_order column 28 is empty. */
    public boolean noRoute;
    public String phone = "";
    public boolean priority;
    public String clientRating = "0";
    /** The driver may only arrive or take the client in near the pickup (my_order column 29). */
    public boolean lockedUntilNear;
    public final String created;

    public State state = State.FREE;
    /** Login of the driver it is offered or given to. */
    public String driver;
    /** Arrival deadline "yyyy-MM-dd HH:mm:ss" set when the driver accepts. */
    public String deadline = "";

    public boolean auction;
    public double auctionPrice;
    /** Answers to the auction by login: the set_auction command (1 bid, 2 declined). */
    public final Map<String, Dispatch.Command> bids = new LinkedHashMap<>();

    /** The take_order=6 command that finished it. */
    public Dispatch.Command facts;
    public double commission;
    /** Set when finished: true for cashless orders, else once paid. */
    public boolean paid;
    public String paidBy = "";
    public String smsPhone = "";

    Order(int id, String address, String created) {
        this.id = id;
        this.address = address;
        this.created = created;
    }

    public boolean isPreOrder() {
        return !preTime.isEmpty();
    }

    boolean heldBy(Driver d) {
        return d.login.equals(driver)
                && (state == State.ACCEPTED || state == State.ON_POSITION || state == State.IN_TRIP);
    }
}
