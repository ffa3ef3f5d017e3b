/*
 * Maps device model prefixes of one manufacturer to display names, falling back to a default name.
 */
package com.evlerio.airkan.phone.api;

import com.evlerio.airkan.common.Log;

import java.util.ArrayList;
import java.util.List;

class DeviceBrand {
	private static final String TAG = "DeviceBrand";

	private String mManufacturer = null;
	private String mDefaultName = null;
	private List<DeviceMap> mDeviceMapList = new ArrayList<DeviceMap>();

	public DeviceBrand(String manufacturer, String defaultName) {
		mManufacturer = manufacturer;
		mDefaultName = defaultName;
		mDeviceMapList.clear();
	}

	public String getManufacturer() {
		return mManufacturer;
	}

	public void addModel(String model, String display) {
		DeviceMap deviceMap = new DeviceMap();
		deviceMap.model = model;
		deviceMap.display = display;
		mDeviceMapList.add(deviceMap);
	}

	/**
	 * Returns the first entry, in insertion order, whose model is a prefix of the given one; with
	 * "AB" added before "ABC", model "ABC1" gets AB's name, so add longer prefixes first. A null
	 * model throws NullPointerException.
	 */
	public String getDisplayName(String model) {
		for (DeviceMap dm : mDeviceMapList) {
			Log.d(TAG,"dm model:" + dm.model + " dm disp: " + dm.display);
			if (model.startsWith(dm.model)) {
				Log.d(TAG,"device name:" + dm.display);
				return dm.display;
			}
		}
		return mDefaultName;
	}
}
