/*
 * A Parcelable name and MAC pair for one Bluetooth device, used as a list entry; an empty MAC
 * marks the placeholder entry.
 */
package com.draremex.other.printer.device;

import android.os.Parcel;
import android.os.Parcelable;

public class BondedDevice implements Parcelable {

    public static final Creator<BondedDevice> CREATOR = new Creator<BondedDevice>() {
        @Override
        public BondedDevice createFromParcel(Parcel in) {
            return new BondedDevice(in);
        }

        @Override
        public BondedDevice[] newArray(int size) {
            return new BondedDevice[size];
        }
    };

    private String mName = "";
    private String mMac = "";

    /**
     * Reads the name and then the MAC, the order writeToParcel writes them in; changing one
     * requires changing the other.
     */
    protected BondedDevice(Parcel in) {
        mName = in.readString();
        mMac = in.readString();
    }

    public BondedDevice() {
        this.mName = "";
        this.mMac = "";
    }

    /**
     * Package-private; used for bonded devices in BluetoothPrinter.getDevices.
     */
    BondedDevice(String name, String mac) {
        this.mName = name;
        this.mMac = mac;
    }

    /**
     * Makes a placeholder entry with an empty MAC.
     */
    public BondedDevice(String name) {
        this(name, "");
    }

    public String getName() {
        return this.mName;
    }

    public String getMac() {
        return this.mMac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mMac);
    }
}
