/*
 * Sends a one-byte handle and a title through a Parcel, handle first. The byte uses writeByte and
 * readByte directly, so no cast is needed, and the title may be null. CREATOR reads through the
 * private constructor.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelSliderType implements Parcelable {

    public byte handle = 0x00;	//0 for all , index of slider for various type
    public String title;	//title of slider

    public static final Creator<ParcelSliderType> CREATOR = new Creator<ParcelSliderType>() {
        @Override
        public ParcelSliderType createFromParcel(Parcel source) {
            return new ParcelSliderType(source);
        }

        @Override
        public ParcelSliderType[] newArray(int size) {
            return new ParcelSliderType[size];
        }
    };

    public ParcelSliderType() {
    }

    /**
     * Public reader for refilling an instance in place; the order must match writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        handle = source.readByte();
        title  = source.readString();
    }

    private void readFormParcel(Parcel source) {
        handle = source.readByte();
        title  = source.readString();
    }

    /**
     * Only CREATOR calls this constructor; it reads through readFormParcel.
     */
    private ParcelSliderType(Parcel source) {
        readFormParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(handle);
        dest.writeString(title);
    }
}
