package com.draremex.viewcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchSectorTest {

    @Test
    public void returnsTheChosenSectorAndTime() {
        SwitchSector view = new SwitchSector(RuntimeEnvironment.getApplication());
        assertFalse(view.setUpdate(null));

        view.setUpdate(new String[][]{{"11", "Центр", "3", "0"}, {"12", "Вокзал", "1", "2"}});
        ((Spinner) view.getChildAt(0)).setSelection(1);
        ((Spinner) view.getChildAt(1)).setSelection(2);

        assertEquals("12", view.getSelectedSector().getId());
        assertEquals(15, view.getSelectedTime());
    }
}
