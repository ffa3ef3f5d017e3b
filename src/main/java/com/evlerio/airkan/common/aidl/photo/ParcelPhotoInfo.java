/*
 * Marshals a short handle and a title through a Parcel, handle first. The short is widened to an
 * int on write and cast back on read, and the title may be null. CREATOR builds instances through
 * the private constructor, which reads with readFormParcel.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelPhotoInfo implements Parcelable {
    public short handle = 0x00;	//0 for album , index of album for photo
    public String title; //title of album, null of photo

    public static final Creator<ParcelPhotoInfo> CREATOR = new Creator<ParcelPhotoInfo>() {
        @Override
        public ParcelPhotoInfo createFromParcel(Parcel source) {
            return new ParcelPhotoInfo(source);
        }

        @Override
        public ParcelPhotoInfo[] newArray(int size) {
            return new ParcelPhotoInfo[size];
        }
    };

    public ParcelPhotoInfo() {
    }

    public void readFromParcel(Parcel source) {
        // Only the low 16 bits survive the cast, which is lossless for anything written from this
        // short field.
        handle = (short) source.readInt();
        title  = source.readString();
    }

    private void readFormParcel(Parcel source) {
        handle = (short) source.readInt();
        title  = source.readString();
    }

    /**
     * Used only by CREATOR; it must read exactly what writeToParcel wrote, in the same order.
     */
    private ParcelPhotoInfo(Parcel source) {
        readFormParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(handle);
        dest.writeString(title);
    }
}
