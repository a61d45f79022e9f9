/*
 * Checks the sector queue screen against the stub dispatch. Tapping a row asks to join or leave
 * that sector's line, a long press opens the sector's car list, and the menu and orders screens
 * then show the joined sector. The @Before seeds two sectors with another driver already in the
 * Airport line, goes online, opens the screen from the menu, and waits for the poll to fill the
 * list. The helpers hold the shared steps: clicking a row and then a dialog button, reading a
 * row's text through the adapter, and fetching the newest set_car_line command the driver sent.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.stub.Dispatch;
import com.draremex.stub.Driver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The sector queues: the lines from the poll, joining and leaving them, a sector's cars. */
public class SectorsActivityTest extends DriverAppTest {

    /**
     * Kept for the whole test so that its sector button can be checked after the list screen acts.
     */
    private MenuActivity menu;
    private SectorsActivity screen;
    /**
     * Rebound when a test reopens the screen, because tap and line read this field.
     */
    private ListView list;

    @Before
    public void sectors() {
        dispatch.addTariff("Standard", 50, 10);
        dispatch.addSector(1, "Center");
        dispatch.addSector(2, "Airport");
        // Driver 18 is both queued in sector 2 and given sectorId 2, so Airport starts with one
        // car and line(1, text2) reads 1.
        Driver other = dispatch.addDriver("18", "pass18", "B18");
        dispatch.sector(2).queue.add(other.login);
        other.sectorId = 2;
        goOnline();
        menu = open(MenuActivity.class, null).get();
        menu.findViewById(R.id.btn_sector).performClick();
        screen = open(SectorsActivity.class, waitForStart(SectorsActivity.class)).get();
        list = screen.findViewById(R.id.listSectors);
        // The rows come from a poll, so the row count is waited for rather than read at once.
        waitFor("the sectors", () -> list.getAdapter().getCount() == 2);
        assertEquals("Center", line(0, R.id.text1));
        assertEquals("1", line(1, R.id.text2));
    }

    @Test
    public void joinsALineAndSeesItsPlaceAndCars() {
        // "no" sends nothing
        tap(0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("", gv.getURL_set_car_line());

        // Yes on Airport joins its line; the driver stands behind driver 18, which shows as t_you
        // 2 t_of 2.
        tap(1, AlertDialog.BUTTON_POSITIVE);
        String place = menu.getString(R.string.t_you) + " 2" + menu.getString(R.string.t_of) + " 2";
        waitFor("the place in the line", () -> line(1, R.id.text2).equals(place));
        assertEquals("2", last("set_car_line").get("id_area"));
        Button sector = menu.findViewById(R.id.btn_sector);
        waitFor("the menu's sector", () -> sector.getText().toString().equals("Airport, 2" + menu.getString(R.string.t_s)));

        // A long press opens the sector's cars; the header shows the name and a car count, now 2
        // with the driver in the line.
        list.getChildAt(1).performLongClick();
        SectorsInfo info = open(SectorsInfo.class, waitForStart(SectorsInfo.class)).get();
        TextView header = info.findViewById(R.id.t1_tracker);
        waitFor("the sector's cars", () -> header.getText().toString().equals("Airport[2]"));
        assertEquals("&get_areas_info=1&id_area=2", gv.getURL_sector_info());
    }

    @Test
    public void leavesOneLineOrAll() {
        tap(1, AlertDialog.BUTTON_POSITIVE);
        waitFor("in Airport", () -> dispatch.sector(2).queue.contains(driver.login));
        waitFor("the place shown", () -> line(1, R.id.text2).startsWith(menu.getString(R.string.t_you)));
        // A second yes on the row where the driver already stands leaves that line, sent as value
        // 4; joining is sent as value 1, as the last test checks.
        tap(1, AlertDialog.BUTTON_POSITIVE);
        waitFor("out of Airport", () -> !dispatch.sector(2).queue.contains(driver.login));
        assertEquals("4", last("set_car_line").value);

        tap(0, AlertDialog.BUTTON_POSITIVE);
        waitFor("in Center", () -> dispatch.sector(1).queue.contains(driver.login));
        OrderActivity orders = open(OrderActivity.class, null).get();
        // The orders screen's title carries the joined sector too, here Center, 1 and the t_s
        // text.
        waitFor("the orders screen's sector", () -> orders.getTitle().toString().equals("Center, 1" + menu.getString(R.string.t_s)));
        // The exit button leaves every line at once with value 2, and the menu button and orders
        // title fall back to their plain labels.
        screen.findViewById(R.id.btn_exit_sector).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("out of every line", () -> dispatch.sector(1).queue.isEmpty());
        assertEquals("2", last("set_car_line").value);
        Button sector = menu.findViewById(R.id.btn_sector);
        waitFor("the menu's sector cleared", () -> sector.getText().toString().equals(menu.getString(R.string.btn_sector)));
        waitFor("the orders screen's title", () -> orders.getTitle().toString().equals(orders.getString(R.string.t_order)));
    }

    @Test
    public void aFilteredListActsOnTheTappedSector() {
        // The nine stations and the driver's place in Station 3 are set under the dispatch lock,
        // so a poll sees them all or none.
        synchronized (dispatch) {
            for (int id = 3; id <= 11; id++) dispatch.addSector(id, "Station " + id);
            dispatch.sector(3).queue.add(driver.login);
            driver.sectorId = 3;
        }
        // Center, Airport and Stations 3 to 11 make eleven.
        waitFor("eleven sectors", () -> list.getAdapter().getCount() == 11);
        // opened again with ten sectors or more, the screen offers the filter
        screen = open(SectorsActivity.class, null).get();
        list = screen.findViewById(R.id.listSectors);
        ((EditText) screen.findViewById(R.id.editSectorName)).setText("Sta");
        // Sta matches the nine stations and neither Center nor Airport.
        waitFor("the stations", () -> list.getAdapter().getCount() == 9);
        // Idled so that the filtered rows are laid out before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();

        // the driver stands first in the line of the first row shown: he is asked to leave it
        tap(0, AlertDialog.BUTTON_POSITIVE);
        waitFor("out of Station 3", () -> dispatch.sector(3).queue.isEmpty());
        assertEquals("4", last("set_car_line").value);
        // id_area 3 shows that filtered row 0 maps to Station 3, not to Center, which is row 0 of
        // the unfiltered list.
        assertEquals("3", last("set_car_line").get("id_area"));
        list.getChildAt(0).performLongClick();
        SectorsInfo info = open(SectorsInfo.class, waitForStart(SectorsInfo.class)).get();
        TextView header = info.findViewById(R.id.t1_tracker);
        // Zero cars, since the driver has just left the line.
        waitFor("the sector's cars", () -> header.getText().toString().equals("Station 3[0]"));
    }

    @Test
    public void theLinesOfAServerThatSendsNoPlace() {
        tap(1, AlertDialog.BUTTON_POSITIVE);
        waitFor("the place shown", () -> line(1, R.id.text2).startsWith(menu.getString(R.string.t_you)));
        synchronized (dispatch) {
            // Cutting the car_line_areas rows to 3 columns drops the place, so the row falls back
            // to showing the car count alone.
            dispatch.columns.put("car_line_areas", 3);
        }
        waitFor("the cars alone", () -> line(1, R.id.text2).equals("2"));
        // with no place known the tap offers the line
        tap(1, AlertDialog.BUTTON_POSITIVE);
        waitFor("asked to join", () -> driver.sent("set_car_line").size() == 2);
        // This second set_car_line is a join, value 1, even though the driver is still in the
        // line.
        assertEquals("1", last("set_car_line").value);
    }

    @Test
    public void aSectorsCarsScreenOutlivesItsSectorAndEndsWithIt() {
        list.getChildAt(1).performLongClick();
        ActivityController<SectorsInfo> info = open(SectorsInfo.class, waitForStart(SectorsInfo.class));
        TextView header = info.get().findViewById(R.id.t1_tracker);
        waitFor("the sector's cars", () -> header.getText().toString().equals("Airport[1]"));
        // the dispatcher deletes the sector shown
        dispatch.removeSector(2);
        // The open cars screen must survive its sector being deleted while the list drops to one
        // row.
        waitFor("one sector left", () -> list.getAdapter().getCount() == 1);
        long gone = System.currentTimeMillis();
        waitFor("a tick", () -> System.currentTimeMillis() > gone + 1500);
        // closed without the back key (as after a new order): its timer ends
        info.pause().stop().destroy();
        // destroy without the back key must still end the timer thread.
        waitFor("no timer left", () -> threadsIn(SectorsInfo.class) == 0);
    }

    /**
     * Clicks the row through the ListView with the id equal to the position, then answers the
     * dialog that the click opens.
     */
    private void tap(int row, int button) {
        list.performItemClick(list.getChildAt(row), row, row);
        answer(button);
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric prepares a managed dialog only when it first makes it; a device does so on every show
        screen.removeDialog(1);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so it reflects
     * the adapter's data as soon as it changes.
     */
    private String line(int row, int text) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(text)).getText().toString();
    }

    /**
     * Returns the newest command of that name; get(-1) throws IndexOutOfBoundsException when none
     * was sent.
     */
    private Dispatch.Command last(String name) {
        List<Dispatch.Command> sent = driver.sent(name);
        return sent.get(sent.size() - 1);
    }
}
