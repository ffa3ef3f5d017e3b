/*
 * Carries a service's name, type, port, address list, extra text and an action string through a
 * Parcel; ServiceData is built from it.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelService implements Parcelable {
	public String name;
	public String type;
	public int port;
	public String[] ip = null;    // ip in string.
	public String extraText = null;
	public String action = null;
	public final static Parcelable.Creator<ParcelService> CREATOR = new Parcelable.Creator<ParcelService>() {  
        public ParcelService createFromParcel(Parcel source) {  
                return new ParcelService(source);
        }  
          
        public ParcelService[] newArray(int size) {  
               return new ParcelService[size];
        }  
    };
    
	
	public ParcelService() {
		
	}
	
	private ParcelService(Parcel source) {
		readFromParcel(source);
	}
	
	private void readFromParcel(Parcel source) {
		name = source.readString();
		type = source.readString();
		port = source.readInt();
		extraText = source.readString();
		// The length is written ahead of the array so a matching array can be allocated here;
		// readStringArray fills an existing array and needs its size to match.
		int len = source.readInt();
		ip = new String[len];
		source.readStringArray(ip);
		action = source.readString();
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * ip must be non-null here because its length is written first; the field order must match
	 * readFromParcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(type);
		dest.writeInt(port);
		dest.writeString(extraText);
		dest.writeInt(ip.length);
		dest.writeStringArray(ip);
		dest.writeString(action);
	}
	/**
	 * Returns the last address, or null when the array is null or empty.
	 */
	public String getIP() {
		if (null == ip) return null;
		if (ip.length > 0) {
			return ip[ip.length - 1];
		}
		return null;
	}
}
