/*
 * Parcelable holder for three values: a long mediaID, an int ci and a byte preferSource. It can be
 * filled field by field, copied from an EvlerioVideoInfo, or rebuilt from a Parcel. writeToParcel
 * and readFromParcel use the order long, int, byte.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.video.EvlerioVideoInfo;

public class ParcelEvlerioVideoInfo implements Parcelable {
    public long mediaID = 0;
    public int ci = 0;
    public byte preferSource = 0;

    public static final Creator<ParcelEvlerioVideoInfo> CREATOR = new Creator<ParcelEvlerioVideoInfo>() {
        @Override
        public ParcelEvlerioVideoInfo createFromParcel(Parcel source) {
            return new ParcelEvlerioVideoInfo(source);
        }

        @Override
        public ParcelEvlerioVideoInfo[] newArray(int size) {
            return new ParcelEvlerioVideoInfo[size];
        }
    };

    public ParcelEvlerioVideoInfo() {
    }

    /**
     * Copies the three primitive values, so later changes to dvi do not affect this object; dvi
     * must not be null.
     */
    public ParcelEvlerioVideoInfo(EvlerioVideoInfo dvi) {
        mediaID        = dvi.mediaID;
        ci             = dvi.ci;
        preferSource   = dvi.preferSource;
    }

    /**
     * Delegates to the public reader, so CREATOR and in-place refills share a single read path.
     */
    private ParcelEvlerioVideoInfo(Parcel source) {
        readFromParcel(source);
    }

    public void readFromParcel(Parcel source) {
        mediaID      = source.readLong();
        ci           = source.readInt();
        preferSource = source.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mediaID);
        dest.writeInt(ci);
        dest.writeByte(preferSource);
    }
}
