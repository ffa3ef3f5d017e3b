/*
 * Carries an app name and its current service type across a Binder boundary as a Parcelable.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelConnectedAppInfo implements Parcelable {
    public String AppName;
    public int mCurrentServiceType;
    /**
     * Android uses this to rebuild instances, and arrays of them, from a Parcel.
     */
    public final static Parcelable.Creator<ParcelConnectedAppInfo> CREATOR 
		= new Parcelable.Creator<ParcelConnectedAppInfo>() {  
	        public ParcelConnectedAppInfo createFromParcel(Parcel source) {  
     	       return new ParcelConnectedAppInfo(source);  
	        }  
	        public ParcelConnectedAppInfo[] newArray(int size) {  
	               return new ParcelConnectedAppInfo[size];
	        }  
	    };
    private ParcelConnectedAppInfo(Parcel source) {
		readFromParcel(source);
	}
    
    public ParcelConnectedAppInfo() {
    }
    
	/**
	 * Reads in the same order writeToParcel writes, string then int; changing one order without
	 * the other shifts every field.
	 */
	public void readFromParcel(Parcel source) {
		AppName = source.readString();
        mCurrentServiceType = source.readInt();
	}
    
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(AppName);
		dest.writeInt(mCurrentServiceType);
	}

}
