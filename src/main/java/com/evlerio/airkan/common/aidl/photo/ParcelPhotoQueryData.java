/*
 * Packs seven status and query values for the photo side into a Parcel. The byte fields are
 * written with writeByte, while the two shorts are widened to ints and cast back on read.
 * writeToParcel and both read methods walk the same sequence: two bytes, two ints, then three
 * bytes. A Parcel has no field tags, so adding or reordering a field in one method without the
 * others shifts every later value.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelPhotoQueryData implements Parcelable {
    public byte queryshow  = 0x00;	//是否查询图片展示
    public byte checkavailability  = 0x00;	//是否查询图片可访问状态
    public short checkinghandle;	//检查可访问的图片
    public short showinghandle;	//展示图片编号
    public byte status;	//ZFileAccessStatus
    public byte queryslidertype  = 0x00;	//是否查询媒体类型
    public byte slidertypecount  = 0x00;	//媒体类型总数量

    public static final Creator<ParcelPhotoQueryData> CREATOR = new Creator<ParcelPhotoQueryData>() {
        @Override
        public ParcelPhotoQueryData createFromParcel(Parcel source) {
            return new ParcelPhotoQueryData(source);
         }

        @Override
        public ParcelPhotoQueryData[] newArray(int size) {
            return new ParcelPhotoQueryData[size];
        }
    };

    public ParcelPhotoQueryData() {
    }

    /**
     * Public reader for refilling an existing instance; it must match writeToParcel field for
     * field.
     */
    public void readFromParcel(Parcel source) {
        queryshow = source.readByte();
        checkavailability = source.readByte();
        // Written with writeInt from a short, so the cast restores the original value.
        checkinghandle = (short) source.readInt();
        showinghandle = (short) source.readInt();
        status = source.readByte();
        queryslidertype = source.readByte();
        slidertypecount = source.readByte();
    }

    private void readFormParcel(Parcel source) {
        queryshow = source.readByte();
        checkavailability = source.readByte();
        checkinghandle = (short) source.readInt();
        showinghandle = (short) source.readInt();
        status = source.readByte();
        queryslidertype = source.readByte();
        slidertypecount = source.readByte();
    }

    /**
     * CREATOR path; it goes through the private copy of the reader, which must be kept identical
     * to readFromParcel.
     */
    private ParcelPhotoQueryData(Parcel source) {
        readFormParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(queryshow);
        dest.writeByte(checkavailability);
        dest.writeInt(checkinghandle);
        dest.writeInt(showinghandle);
        dest.writeByte(status);
        dest.writeByte(queryslidertype);
        dest.writeByte(slidertypecount);
    }
}
