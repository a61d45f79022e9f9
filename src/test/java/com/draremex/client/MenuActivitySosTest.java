/*
 * Covers SOS in both directions. Sending: a long press on the menu's SOS button asks for
 * confirmation, and a yes leaves a pending SOS request that counts as taken once the dispatch side
 * has recorded set_sos and the pending value is empty again; the foreground notification's first
 * action opens a second confirmation screen that does the same. Receiving: a "#sos/" message
 * naming another driver opens a help dialog with a sound, and its first button opens the map with
 * one marker for that driver, centred on him.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.draremex.DriverAppTest;
import com.draremex.map.YandexTilesOverlay;
import com.draremex.other.dialogs.Dialog_sos;
import com.draremex.stub.Driver;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** SOS: sent from the menu and the notification; another driver's SOS shows him on the map. */
public class MenuActivitySosTest extends DriverAppTest {

    @Test
    public void sosIsSentFromTheMenuAndTheNotification() {
        goOnline();
        MenuActivity menu = open(MenuActivity.class, null).get();
        View sos = menu.findViewById(R.id.btn_sos);

        // "no" sends nothing
        assertTrue(sos.performLongClick());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // An empty pending value after "no" shows that no request was queued.
        assertEquals("", gv.getURL_sos());
        sos.performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor("the SOS taken", () -> driver.sent("set_sos").size() > 0 && gv.getURL_sos().isEmpty());

        // Counted first, so the second wait needs a new set_sos and not the one sent from the
        // menu.
        int sent = driver.sent("set_sos").size();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        SosActivity ask = open(SosActivity.class,
                shadowOf(notification.actions[0].actionIntent).getSavedIntent()).get();
        ask.findViewById(R.id.btn_yes).performClick();
        assertTrue(ask.isFinishing());
        waitFor("the second SOS taken", () -> driver.sent("set_sos").size() > sent && gv.getURL_sos().isEmpty());
    }

    @Test
    public void anotherDriversSosShowsHimOnTheMap() {
        driver.settings[35] = "2";
        Driver caller = dispatch.addDriver("18", "pass18", "B18");
        caller.lat = 50.4;
        caller.lon = 30.6;
        dispatch.setCar("C5", 50.5, 30.5, 0);
        recordSounds();
        goOnline();
        // The driver's own position is set apart from the caller's, so the centring check below
        // can tell the two positions apart.
        locateAt(50.45, 30.52);

        dispatch.sendMessage(driver.login, "#sos/B18");
        Dialog_sos help = open(Dialog_sos.class, waitForStart(Dialog_sos.class)).get();
        assertTrue(played(R.raw.sos));
        assertEquals("B18" + help.getString(R.string.t_ask_for_help), help.getTitle().toString());
        // The buttons row is taken as the second child of the message text's parent; its first
        // child is the button that opens the map.
        View buttons = ((ViewGroup) help.findViewById(R.id.textSOS).getParent()).getChildAt(1);
        ((ViewGroup) buttons).getChildAt(0).performClick();

        MapForm map = open(MapForm.class, waitForStart(MapForm.class)).get();
        MapView view = map.findViewById(R.id.map);
        assertTrue(view.getOverlayManager().getTilesOverlay() instanceof YandexTilesOverlay);
        waitFor("the caller on the map", () -> calls(view).equals(List.of("B18")));
        // centred on him, not on the driver's own position
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(caller.lat, view.getMapCenter().getLatitude(), 1e-4);
        assertEquals(caller.lon, view.getMapCenter().getLongitude(), 1e-4);
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> calls(MapView view) {
        List<String> calls = new ArrayList<>();
        for (Overlay o : view.getOverlays()) {
            // Only markers count, and their ids are the callsigns, so other overlays are left out.
            if (o instanceof Marker) calls.add(((Marker) o).getId());
        }
        return calls;
    }
}
