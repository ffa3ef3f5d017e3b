/*
 * Builds an upper-case display name for the local phone from Build.MANUFACTURER and Build.MODEL,
 * using a static brand table that init() fills. The manufacturer is lowercased before lookup. A
 * manufacturer found in the table yields a name from its brand entry, cached in sDeviceName. An
 * unknown one returns the upper-cased manufacturer without caching, so later calls look it up
 * again.
 */
package com.evlerio.airkan.phone.api;

import android.os.Build;

import com.evlerio.airkan.common.Log;

import java.util.HashMap;

class DeviceName {
    private static final String TAG = "DeviceName";
    
    private static String sDeviceName = null;
    private static HashMap<String, DeviceBrand> sDeviceBrandHashMap = new HashMap<String, DeviceBrand>();
    
    /**
     * Re-running replaces the map entry under the same key, so repeated calls from each
     * DeviceManager leave one entry.
     */
    public static void init() {
        DeviceBrand xiaomi = new DeviceBrand("xiaomi", "小米手机");
        xiaomi.addModel("MI-ONE", "小米手机");
        xiaomi.addModel("MI 2", "小米手机2");
        xiaomi.addModel("MI 1S", "小米手机1S");
        sDeviceBrandHashMap.put(xiaomi.getManufacturer(), xiaomi);
        
        Log.i(TAG, "init done");
    }
    
    public static String getDeviceName() {
        if (null != sDeviceName) {
            Log.i(TAG, "device name already know:" + sDeviceName);
            return sDeviceName;
        }
        String manufact = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL;
        Log.i(TAG, "manufacturer:" + manufact + " model:" + model);
        
        // The key must match the lowercased manufacturer exactly, so init must store brands under
        // lowercase keys.
        DeviceBrand db = sDeviceBrandHashMap.get(manufact);
        if (null == db) {
            Log.w(TAG, "manufacturer not exist");
            return upperCase(manufact);
        }
        sDeviceName = upperCase(db.getDisplayName(model));
        Log.i(TAG, "device name:" + sDeviceName);
        return sDeviceName;
    }
    
    static String upperCase(String name) {
        return name.toUpperCase();
    }
}
