package com.draremex.pojo.classes;

/**
 * One point of an order's address list, from the order's JSON array
 * (e.g. [{"main":"Main st 1","secondary":"Centre"},...]): row 0 is the pickup, the last the
 * destination.
 */
public class NewJsonOrder {

    /**
     * The field names match the JSON keys "main" and "secondary"; there are no setters.
     */
    private String main;
    private String secondary;

    /** The address line. */
    public String getMain() {
        return main;
    }

    /** The zone or area line; may be null or blank. */
    public String getSecondary() {
        return secondary;
    }
}
