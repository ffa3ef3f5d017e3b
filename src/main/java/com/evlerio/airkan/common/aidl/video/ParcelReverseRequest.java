/*
 * Wraps a single musicControl byte so it can be passed through a Parcel. One readByte pairs with
 * one writeByte, and both the CREATOR path and in-place refills use readFromParcel.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelReverseRequest implements Parcelable {
    /**
     * Starts at 0 and is sent as one raw byte with no range check.
     */
    public byte musicControl = 0;
    public static final Creator<ParcelReverseRequest> CREATOR = new Creator<ParcelReverseRequest>() {
        @Override
        public ParcelReverseRequest createFromParcel(Parcel source) {
            return new ParcelReverseRequest(source);
        }

        @Override
        public ParcelReverseRequest[] newArray(int size) {
            return new ParcelReverseRequest[size];
        }
    };

    public ParcelReverseRequest() {
    }

    public void readFromParcel(Parcel source) {
        musicControl = source.readByte();
    }

    private ParcelReverseRequest(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(musicControl);
    }
}
