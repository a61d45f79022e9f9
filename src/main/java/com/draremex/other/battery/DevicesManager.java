/*
 * Picks the handler for the device's ROM from a fixed list of manufacturer handlers, for
 * subclasses that also act as a context.
 */
package com.draremex.other.battery;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.draremex.other.battery.devices.Asus;
import com.draremex.other.battery.devices.DeviceAbstract;
import com.draremex.other.battery.devices.DeviceBase;
import com.draremex.other.battery.devices.HTC;
import com.draremex.other.battery.devices.Huawei;
import com.draremex.other.battery.devices.Letv;
import com.draremex.other.battery.devices.Meizu;
import com.draremex.other.battery.devices.OnePlus;
import com.draremex.other.battery.devices.Samsung;
import com.draremex.other.battery.devices.Xiaomi;
import com.draremex.other.battery.devices.ZTE;

import java.util.ArrayList;
import java.util.List;

class DevicesManager extends ContextWrapper {

    DevicesManager(Context base) {
        super(base);
    }

    /**
     * Built as an instance initializer, so the list is ready before a subclass constructor body
     * calls getDevice.
     */
    private DeviceAbstract[] deviceBaseList = new DeviceAbstract[]{
            new Asus(),
            new Huawei(),
            new Letv(),
            new Meizu(),
            new OnePlus(),
            new HTC(),
            new Samsung(),
            new Xiaomi(),
            new ZTE(),
    };
    /**
     * Returns the first match in array order, so Asus wins over later entries when several match.
     * Several matches are logged with the manufacturer names run together with no separator, and
     * no match returns null.
     */
    DeviceBase getDevice(){
        List<DeviceBase> matching = new ArrayList<>();
        for(DeviceBase device:deviceBaseList){
            if(device.isThatRom()){
                matching.add(device);
            }
        }
        if(matching.size()>1){
            String manufacturers = "";
            for(DeviceBase device:matching){
                manufacturers+=device.getDeviceManufacturer();
            }
            Log.e(DevicesManager.class.getName(),"More than one device corresponding:"+manufacturers);
        }
        return matching.size()>0?matching.get(0):null;
    }


}
