/*
 * Keeps a de-duplicated list of discovered services and offers lookups and snapshot views of it.
 * add stores a copy of each service that has no full match (ServiceData.equals) in the list,
 * resetting its display name to the service name; removal goes through the same lookups. Mutating
 * and snapshot methods lock this object and then the list, while the find methods lock only the
 * list, so each iteration runs under the list's monitor as Collections.synchronizedList requires.
 */
package com.evlerio.airkan.common;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ServiceList {
	private static String TAG = "ServiceList";
	private List<ServiceData> mServiceDataList = Collections.synchronizedList(new ArrayList<ServiceData>());
	
	/**
	 * Returns false and stores nothing when an entry with the same name, type, port, last address
	 * and extra text exists; the stored copy is independent of the caller's object.
	 */
	public synchronized boolean add(ServiceData sd) {
		if (find(sd) != null) {
			Log.d(TAG, "already exist.");
			return false;
		}
		ServiceData newsd = new ServiceData(sd);
		newsd.displayName = sd.name;
		
		Log.i(TAG, "add new. name:"+newsd.name+" type:"+newsd.type+" ip:"+newsd.getIP());
		mServiceDataList.add(newsd);
		return true;
	}
	
	public synchronized void remove(ServiceData sd) {
		ServiceData tmp = find(sd);
		if (null != tmp) {
			Log.d(TAG, "found, remove: " + tmp.displayName);
			mServiceDataList.remove(tmp);
		} else {
			Log.w(TAG, "not found: "+ sd.displayName);
		}
	}
	
	/**
	 * Matches name and type case-insensitively and removes only the first such entry; a missing
	 * entry is only logged.
	 */
	public synchronized void remove(String name, String type) {
		ServiceData tmp = find(name, type);
		if (null != tmp) {
			Log.d(TAG, "found, remove: " + tmp.displayName);
			mServiceDataList.remove(tmp);
		} else {
			Log.w(TAG, "can not remove name:"+name+" type:"+type);
		}
	}
	
	/**
	 * Returns the first entry whose name matches case-insensitively, or null; name must not be
	 * null because equalsIgnoreCase is called on it.
	 */
	public ServiceData find(String name) {
		synchronized (mServiceDataList) {
			Iterator<ServiceData> it = mServiceDataList.iterator();
			while(it.hasNext()) {
				ServiceData sd = it.next();
				if (name.equalsIgnoreCase(sd.name)) {
					Log.d(TAG, "entry found for name:"+name);
					return sd;
				}
			}
		}
		Log.d(TAG, "entry not found for name:"+name);
		return null;
	}
	
	public ServiceData find(String name, String type) {
		synchronized (mServiceDataList) {
			Iterator<ServiceData> it = mServiceDataList.iterator();
			while(it.hasNext()) {
				ServiceData sd = it.next();
				if (name.equalsIgnoreCase(sd.name) && type.equalsIgnoreCase(sd.type)) {
					Log.v(TAG, "entry found for name:"+name+" type:"+type);
					return sd;
				}
			}
		}
		Log.v(TAG, "entry not found for name:"+name+" type:"+type);
		return null;
	}
	
	public ServiceData findByDisplayName(String dispname) {
		synchronized (mServiceDataList) {
			Iterator<ServiceData> it = mServiceDataList.iterator();
			while(it.hasNext()) {
				ServiceData sd = it.next();
				Log.d(TAG, "disp:"+sd.displayName);
				if (dispname.equalsIgnoreCase(sd.displayName)) {
					Log.d(TAG, "entry found for name:"+dispname);
					return sd;
				}
			}
		}
		Log.d(TAG, "entry not found for name:"+dispname);
		return null;
	}
	
	/**
	 * Uses the full-match equals, so an entry with the same name, type and port but a different
	 * last address is not found; findIgnoreIP below drops the address and extra text from the
	 * match.
	 */
	public ServiceData find(ServiceData sd) {
		synchronized (mServiceDataList) {
			Iterator<ServiceData> it = mServiceDataList.iterator();
			while(it.hasNext()) {
				ServiceData tmp = it.next();
				if (tmp.equals(sd)) {
					Log.d(TAG, "entry found.");
					return tmp;
				}
			}
		}
		Log.d(TAG, "entry not found.");
		return null;
	}
	
	public ServiceData findIgnoreIP(ServiceData sd) {
		synchronized (mServiceDataList) {
			Iterator<ServiceData> it = mServiceDataList.iterator();
			while(it.hasNext()) {
				ServiceData tmp = it.next();
				if (tmp.equalsIgnoreIP(sd)) {
					Log.d(TAG, "entry found.");
					return tmp;
				}
			}
		}
		Log.d(TAG, "entry not found.");
		return null;
	}
	
	public synchronized String[] getDisplayNames() {
		String[] dispname;
		synchronized (mServiceDataList) {
			List<String> lname = new ArrayList<String>();
			Iterator<ServiceData> it = mServiceDataList.iterator();
			while(it.hasNext()) {
				lname.add(it.next().displayName);
			}
			dispname = lname.toArray(new String[lname.size()]);
			Log.d(TAG, "generate name list done");
		}
		return dispname;
	}
	
	/**
	 * Returns the live list rather than a copy; callers that iterate it must synchronize on the
	 * returned list themselves.
	 */
	public synchronized List<ServiceData> getList() {
		return mServiceDataList;
	}

	/**
	 * Builds one ParcelDeviceData per entry in list order from its display name, type, last
	 * address and extra text, plus a platform ID taken from the parsed extra text.
	 */
	public synchronized ParcelDeviceData[] getDevices() {
		ParcelDeviceData[] devices;
		synchronized (mServiceDataList) {
			List<ParcelDeviceData> deviceList = new ArrayList<ParcelDeviceData>();
			Iterator<ServiceData> it = mServiceDataList.iterator();
			while (it.hasNext()) {
				ServiceData device = it.next();
				MdnsExtraData extra = new MdnsExtraData();
				extra.parse(device.extraText);
				deviceList.add(new ParcelDeviceData(device.displayName, device.type, device.getIP(), device.extraText, extra.getPlatformID()));
			}
			devices = deviceList.toArray(new ParcelDeviceData[deviceList.size()]);
			Log.d(TAG, "generate devices list done");
		}
		return devices;
	}
	
	public synchronized void clean() {
		mServiceDataList.clear();
	}
}
