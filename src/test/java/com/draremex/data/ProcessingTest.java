/*
 * Checks under Robolectric that Processing.parser splits a tag's section into rows at <br> and
 * columns at |, and gives null for a missing tag or a null reply. It also checks that parser_check
 * reports whether a tag is present.
 */
package com.draremex.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {

    private final Processing processing = new Processing();

    @Test
    public void parsesRowsAndColumnsOfATag() {
        String reply = "<s><login><br>a|b<br>c||d</login><tarif><br>x</tarif></s>";

        assertArrayEquals(new String[][]{{"a", "b"}, {"c", "", "d"}}, processing.parser("login", reply));
        assertNull(processing.parser("order", reply));
        assertNull(processing.parser("login", null));
        assertTrue(processing.parser_check("tarif", reply));
        assertFalse(processing.parser_check("order", reply));
    }

    @Test
    public void ratingDropsEmptyColumns() {
        // The rating tag is expected to lose the empty cell between 4.5 and 90, while login keeps
        // the empty middle cell of c||d.
        assertArrayEquals(new String[][]{{"4.5", "90", "5;ok"}},
                processing.parser("rating", "<s><rating><br>4.5||90|5;ok</rating></s>"));
    }
}
