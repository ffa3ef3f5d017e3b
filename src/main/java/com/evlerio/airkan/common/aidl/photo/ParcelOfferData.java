/*
 * Carries the dataip string, a TCP port, screen width and height and a device name across a
 * Parcel. writeToParcel writes them in this fixed order and both readers consume that same order,
 * because a Parcel stores no field names. The two shorts travel as ints and are cast back on read.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelOfferData implements Parcelable {
    public String  dataip;
    public int tcpport;
    public short screenWidth;
    public short screenHeight;
    public String mDeviceName;

    public static final Creator<ParcelOfferData> CREATOR = new Creator<ParcelOfferData>() {
        @Override
        public ParcelOfferData createFromParcel(Parcel source) {
            return new ParcelOfferData(source);
        }

        @Override
        public ParcelOfferData[] newArray(int size) {
            return new ParcelOfferData[size];
        }
    };

    public ParcelOfferData() {
    }

    /**
     * Public so an existing instance can be refilled in place, as AIDL does for out and inout
     * parameters; its read order must match writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        dataip      = source.readString();
        tcpport     = source.readInt();
        // The cast keeps the low 16 bits, so a value first written from a short comes back
        // unchanged.
        screenWidth = (short)source.readInt();
        screenHeight = (short)source.readInt();
        mDeviceName = source.readString();
    }

    private ParcelOfferData(Parcel source) {
        readFormParcel(source);
    }

    private void readFormParcel(Parcel source) {
        dataip       = source.readString();
        tcpport      = source.readInt();
        screenWidth  = (short)source.readInt();
        screenHeight = (short)source.readInt();
        mDeviceName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dataip);
        dest.writeInt(tcpport);
        dest.writeInt(screenWidth);
        dest.writeInt(screenHeight);
        dest.writeString(mDeviceName);
    }
}
