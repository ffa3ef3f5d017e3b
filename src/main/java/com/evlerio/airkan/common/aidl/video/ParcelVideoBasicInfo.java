/*
 * Carries playback length, position, title, url, header and device name through a Parcel.
 * Instances are built empty, copied from a VideoBasicInfo, or read back from a Parcel.
 * writeToParcel writes the two ints and then the four strings, any of which may be null, and
 * readFromParcel reads them in that same order.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.video.VideoBasicInfo;

public class ParcelVideoBasicInfo implements Parcelable{
    public int playlength = 0;
    public int position   = 0;
    public String title;
    public String url;
    public String header;
    public String deviceName;

    public static final Creator<ParcelVideoBasicInfo> CREATOR = new Creator<ParcelVideoBasicInfo>() {
        @Override
        public ParcelVideoBasicInfo createFromParcel(Parcel source) {
            return new ParcelVideoBasicInfo(source);
        }

        @Override
        public ParcelVideoBasicInfo[] newArray(int size) {
            return new ParcelVideoBasicInfo[size];
        }
    };

    public ParcelVideoBasicInfo() {
    }

    /**
     * Copies the values and string references of vbi; strings are immutable, so sharing them is
     * harmless. vbi must not be null.
     */
    public ParcelVideoBasicInfo(VideoBasicInfo vbi) {
        this.playlength = vbi.playlength;
        this.position   = vbi.position;
        this.title      = vbi.title;
        this.url        = vbi.url;
        this.header     = vbi.header;
        this.deviceName = vbi.deviceName;
    }

    /**
     * Shared by CREATOR and in-place refills; it must follow the write order of two ints and then
     * four strings.
     */
    public void readFromParcel(Parcel source) {
        playlength = source.readInt();
        position   = source.readInt();
        title      = source.readString();
        url        = source.readString();
        header     = source.readString();
        deviceName = source.readString();
    }

    private ParcelVideoBasicInfo(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playlength);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(header);
        dest.writeString(deviceName);
    }
}
