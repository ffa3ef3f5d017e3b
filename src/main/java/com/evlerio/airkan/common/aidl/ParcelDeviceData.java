/*
 * Carries one device's name, type, single address, extra text and platform ID through a Parcel.
 * Reading may skip the trailing platform ID depending on the shared static parcelVersion, while
 * writing always includes it.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelDeviceData implements Parcelable {
	public String mName;
	public String mType;
	public String ip = null;    // ip in string.
	public String extraText = null;
	public int platformID = 0;
	
    public final static int KDeviceAirKan = 0x1;
    public final static int KDeviceBTSpeaker = 0x2;

	/**
	 * Static, so a value set or detected here applies to every later read in the process.
	 */
	public static int parcelVersion = 1;  // 0 without platform id, 1 includes platform id
    public final static Parcelable.Creator<ParcelDeviceData> CREATOR
		= new Parcelable.Creator<ParcelDeviceData>() {
	        public ParcelDeviceData createFromParcel(Parcel source) {
                return new ParcelDeviceData(source);
	        }
	        public ParcelDeviceData[] newArray(int size) {
	               return new ParcelDeviceData[size];
	        }
	    };

	public ParcelDeviceData() {
	}
	
	public ParcelDeviceData(String aName, String aType) {
		mName = aName;
		mType = aType;
	}
	
	public ParcelDeviceData(String aName, String aType, String aIp, String aText) {
		mName = aName;
		mType = aType;
		ip = aIp;
		extraText = aText;
	}
	public ParcelDeviceData(String aName, String aType, String aIp, String aText, int pID) {
		mName = aName;
		mType = aType;
		ip = aIp;
		extraText = aText;
		platformID = pID;
	}
	/**
	 * Copies all five fields by reference; strings are immutable.
	 */
	public ParcelDeviceData(ParcelDeviceData pdd) {
		mName = pdd.mName;
		mType = pdd.mType;
		ip = pdd.ip;
		extraText = pdd.extraText;
		platformID = pdd.platformID;
	}
	
	private ParcelDeviceData(Parcel source) {
		readFromParcel(source);
	}
	
	public void readFromParcel(Parcel source) {
		mName = source.readString();
		mType = source.readString();
		ip = source.readString();
		extraText = source.readString();
		// A negative version triggers detection: exactly four bytes left, one int, means the
		// platform ID is present and 1 is stored; anything else stores 0, and the result is kept
		// for all later reads.
		if (parcelVersion < 0) {
			if (source.dataAvail() == 4) {
				parcelVersion = 1;
			} else {
				parcelVersion = 0;
			}
		}
		if (parcelVersion == 1) {
			platformID = source.readInt();
		}
	}

	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeString(mType);
		dest.writeString(ip);
		dest.writeString(extraText);
		dest.writeInt(platformID);
	}
}
