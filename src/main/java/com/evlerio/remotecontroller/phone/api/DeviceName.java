/*
 * Builds a display name for the local phone from Build.MANUFACTURER and Build.MODEL using a static
 * brand table filled by init(). For a known manufacturer the name comes from the model prefix, is
 * upper-cased and cached in sDeviceName. For an unknown one the upper-cased manufacturer is
 * returned uncached and recomputed on each call. init() must run before getDeviceName, or every
 * manufacturer counts as unknown.
 */
package com.evlerio.remotecontroller.phone.api;

import android.os.Build;

import com.evlerio.airkan.common.Log;

import java.util.HashMap;

class DeviceName {
    private static final String TAG = "DeviceName";
    private static String sDeviceName = null;
    private static HashMap<String, DeviceBrand> sDeviceBrandHashMap = new HashMap<String, DeviceBrand>();

    public static void init() {
        DeviceBrand xiaomiBrand = new DeviceBrand("xiaomi", "小米手机");

        xiaomiBrand.addModel("MI-ONE", "小米手机");
        xiaomiBrand.addModel("MI 2", "小米手机2");
        xiaomiBrand.addModel("MI 1S", "小米手机1S");

        sDeviceBrandHashMap.put(xiaomiBrand.getManufacturer(), xiaomiBrand);

        Log.i(TAG, "init done");
    }

    public static String getDeviceName() {
        if (null != sDeviceName) {
            Log.i(TAG, "device name already know:" + sDeviceName);
            return sDeviceName;
        }

        // Lower-cased to match the lower-case keys that init() stores.
        String manufact = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL;

        Log.i(TAG, "manufacturer:" + manufact + " model:" + model);

        DeviceBrand brand = sDeviceBrandHashMap.get(manufact);

        if (null == brand) {
            Log.w(TAG, "manufacturer not exist");
            return upperCase(manufact);
        }

        // Cached only on this path, so later calls skip the Build lookup.
        sDeviceName = upperCase(brand.getDisplayName(model));
        Log.i(TAG, "device name:" + sDeviceName);

        return sDeviceName;
    }

    static String upperCase(String name) {
        return name.toUpperCase();
    }

}
