/*
 * Maps a phone model string to a display name for one manufacturer. Models are kept as prefix/name
 * pairs in insertion order, and lookup returns the first pair whose prefix starts the model, else
 * the default name.
 */
package com.evlerio.remotecontroller.phone.api;

import com.evlerio.airkan.common.Log;

import java.util.ArrayList;
import java.util.List;

class DeviceBrand {
	private static final String TAG = "DeviceBrand";
	private String mManufacturer = null;
	private String mDefaultName = null;
	private List<DeviceMap> mDeviceMapList = new ArrayList<DeviceMap>();


    public DeviceBrand(String manufact, String device)
	{
		mManufacturer = manufact;
		mDefaultName = device;
		mDeviceMapList.clear();
	}

	public String  getManufacturer()
	{
		return mManufacturer;
	}

	/**
	 * Duplicates are not checked; because lookup stops at the first match, an earlier prefix wins
	 * over a later one.
	 */
	public void addModel(String modelName, String displayName)
	{
		DeviceMap deviceMap = new DeviceMap();

		deviceMap.model = modelName;
		deviceMap.display = displayName;
		
		mDeviceMapList.add(deviceMap);
	}

	/**
	 * For example, model "MI 2S" matches prefix "MI 2" and returns its display name. A null
	 * modelName throws NullPointerException at startsWith.
	 */
	public String getDisplayName(String modelName)
	{
		for (DeviceMap dm : mDeviceMapList)
		{
			Log.d(TAG, "dm model:" + dm.model +" dm disp: "+dm.display);
			if (modelName.startsWith(dm.model)) {
				Log.d(TAG, "device name:" + dm.display);
				return dm.display;
			}
		}

		return mDefaultName;
	}
	
}
