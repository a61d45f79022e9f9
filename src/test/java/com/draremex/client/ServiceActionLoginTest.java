package com.draremex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.draremex.DriverAppTest;

import org.junit.Test;

/** The running service logs in to the dispatch stand-in and takes over what it computed. */
public class ServiceActionLoginTest extends DriverAppTest {

    @Test
    public void logsInAndGetsTariffsAndOrders() {
        dispatch.addTariff("Standard", 50, 10);
        dispatch.addTariff("Comfort", 80, 14);
        dispatch.addOrder("Main st 1", 50.45, 30.52, 2);

        goOnline();
        waitFor("orders", () -> gv.getOrder_list() != null);

        assertEquals(driver.authKey, gv.getAuthKey());
        assertEquals(dispatch.loginRow(driver)[18], gv.getS_unit());
        assertArrayEquals(dispatch.tariffRows().toArray(new String[0][]), gv.getTarif_list());
        assertArrayEquals(dispatch.freeOrderRows(driver, false).toArray(new String[0][]), gv.getOrder_list());
    }
}
