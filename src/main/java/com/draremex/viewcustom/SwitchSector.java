/*
 * Builds a vertical layout of two spinners in code. The time spinner is filled once in the
 * constructor from TIMES; the sector spinner only after setUpdate keeps the server rows. The
 * getters map each spinner's selected position back to the same index in TIMES or in the row list,
 * so the spinners' item order must match those arrays.
 */
package com.draremex.viewcustom;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog content for the next sector: the sectors to choose from and the time, in minutes, until
 * the driver is free there. Times are shown as h:mm.
 */
public class SwitchSector extends LinearLayout {

    /**
     * Minutes offered, in order; 90 shows as 1:30 and 5 as 0:05.
     */
    private static final int[] TIMES = {5, 10, 15, 20, 25, 30, 40, 50, 60, 90, 120};

    private final Spinner mSectors;
    private final Spinner mTimes;
    private String[][] mSectorsList;

    public SwitchSector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp in pixels; no bottom padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, 0);

        List<String> times = new ArrayList<>();
        for (int t : TIMES) {
            // Locale.US keeps the digits ASCII whatever the device language.
            times.add(String.format(Locale.US, "%d:%02d", t / 60, t % 60));
        }
        mSectors = new Spinner(context);
        mTimes = new Spinner(context);
        mTimes.setAdapter(adapter(times));
        addView(mSectors);
        addView(mTimes);
    }

    /**
     * Rows as the server sends them: id, name, ... False when there is nothing to choose.
     */
    public boolean setUpdate(String[][] sectors) {
        if (sectors == null || sectors.length == 0) {
            return false;
        }
        mSectorsList = sectors;
        List<String> names = new ArrayList<>();
        for (String[] row : sectors) {
            // A row holding only an id shows the id as its name.
            names.add(row.length > 1 ? row[1] : row[0]);
        }
        mSectors.setAdapter(adapter(names));
        return true;
    }

    public Sector getSelectedSector() {
        // Call only after setUpdate returned true; the id is column 0 of the selected row.
        return new Sector(mSectorsList[mSectors.getSelectedItemPosition()][0]);
    }

    public int getSelectedTime() {
        return TIMES[mTimes.getSelectedItemPosition()];
    }

    private ArrayAdapter<String> adapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static class Sector {
        private final String mId;

        Sector(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
