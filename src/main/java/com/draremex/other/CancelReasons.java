/*
 * Holds a list of cancellation reasons built from rows of strings and passes it between Android
 * components as a Parcelable. The outer class writes and reads the list as typed Reason entries.
 * Each Reason writes its text and two flags in a fixed order that its Parcel constructor reads
 * back. isCancelReasonsVisible turns list emptiness into a View visibility constant.
 */
package com.draremex.other;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CancelReasons implements Parcelable {
    private List<Reason> mReasons = new ArrayList<>();

    public CancelReasons() {
    }

    /**
     * A null or empty array gives an empty list, and rows of length 0 are skipped. Every other row
     * needs at least three entries, or the Reason constructor throws.
     */
    public CancelReasons(String[][] in) {
        if (in != null && in.length > 0) {
            for (String[] data : in) {
                if (data.length > 0) {
                    mReasons.add(new Reason(data));
                }
            }
        }
    }

    private CancelReasons(Parcel in) {
        mReasons = in.createTypedArrayList(Reason.CREATOR);
    }

    public List<Reason> getReasons() {
        return mReasons;
    }

    public boolean isCancelReasonsAvailable() {
        return !mReasons.isEmpty();
    }

    /**
     * Returns View.VISIBLE when at least one reason exists and View.GONE otherwise, ready for
     * setVisibility.
     */
    public int isCancelReasonsVisible() {
        return isCancelReasonsAvailable() ? View.VISIBLE : View.GONE;
    }

    @Override
    public String toString() {
        if (mReasons.isEmpty()) return "No any reason, or i do not found it.";
        StringBuilder builder = new StringBuilder();
        builder.append("Reasons:");
        builder.append("\n");
        int i = 0;
        for (Reason reason : mReasons) {
            i++;
            // Reasons are numbered from 1 in the order they were added.
            builder.append(String.format("      %s. '%s' [accept - %s, wait - %s]", i, reason.sReason, reason.sIsOnAccept, reason.sIsOnWait));
            builder.append("\n");
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay paired with createTypedArrayList in the Parcel constructor, which rebuilds
        // each entry through Reason.CREATOR.
        dest.writeTypedList(mReasons);
    }

    public static final Creator<CancelReasons> CREATOR = new Creator<CancelReasons>() {
        @Override
        public CancelReasons createFromParcel(Parcel in) {
            return new CancelReasons(in);
        }

        @Override
        public CancelReasons[] newArray(int size) {
            return new CancelReasons[size];
        }
    };

    public static class Reason implements Parcelable {
        private String sReason = "";
        private boolean sIsOnAccept = false;
        private boolean sIsOnWait = false;

        /**
         * Entry 0 is the text, entry 1 sets the wait flag and entry 2 the accept flag. Each flag
         * is true only when its value is "f" in any letter case.
         */
        Reason(String[] data) {
            sReason = data[0];
            sIsOnWait = data[1].equalsIgnoreCase("f");
            sIsOnAccept = data[2].equalsIgnoreCase("f");
        }

        Reason(Parcel in) {
            sReason = in.readString();
            // Reads the flags in the order writeToParcel wrote them, accept before wait; changing
            // one order without the other swaps the flags.
            sIsOnAccept = in.readByte() != 0;
            sIsOnWait = in.readByte() != 0;
        }

        public String getReason() {
            return sReason;
        }

        public boolean isOnAccept() {
            return sIsOnAccept;
        }

        public boolean isOnWait() {
            return sIsOnWait;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sReason);
            dest.writeByte((byte) (sIsOnAccept ? 1 : 0));
            dest.writeByte((byte) (sIsOnWait ? 1 : 0));
        }

        @Override
        public String toString() {
            return String.format("Reason: %s state on accept - %s, on wait - %s.", sReason, sIsOnAccept, sIsOnWait);
        }

        public static final Creator<Reason> CREATOR = new Creator<Reason>() {
            @Override
            public Reason createFromParcel(Parcel in) {
                return new Reason(in);
            }

            @Override
            public Reason[] newArray(int size) {
                return new Reason[size];
            }
        };
    }
}
