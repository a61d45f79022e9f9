package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.draremex.DriverAppTest;
import com.draremex.other.dialogs.TrackerSumCorrect;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A sum corrected from the taximeter (long tap on the sum) is a floor for the trip's final sum. */
public class TrackerSumCorrectTest extends DriverAppTest {

    @Test
    public void correctedSumAboveMeteredSumBecomesFinalSum() {
        dispatch.addTariff("Standard", 50, 10);
        driver.settings[24] = "t";  // the service lets drivers correct the sum
        goOnline();
        waitFor("tariffs", () -> gv.getTarif_list() != null);

        TrackerActivity tracker = open(TrackerActivity.class, null).get();
        tracker.findViewById(R.id.btn_start).performClick();
        waitFor("metered sum", () -> gv.getSumm_finish() > 0);
        double metered = gv.getSumm_finish();
        TextView sum = tracker.findViewById(R.id.textSumm);
        sum.performLongClick();
        TrackerSumCorrect dialog = open(TrackerSumCorrect.class,
                shadowOf(tracker).getNextStartedActivity()).get();
        EditText value = dialog.findViewById(R.id.sum_correct);
        dialog.findViewById(R.id.sum_correct_action).performClick();  // no sum typed
        assertEquals(dialog.getString(R.string.setup_t_sum_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isFinishing());

        value.setText(String.valueOf(metered + 100));
        dialog.findViewById(R.id.sum_correct_action).performClick();
        assertTrue(dialog.isFinishing());
        waitFor("corrected sum on the meter", () -> sum.getText().toString().equals(String.valueOf(metered + 100)));
        assertEquals(metered + 100, gv.getSumm_finish(), 0);
    }
}
