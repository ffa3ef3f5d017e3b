/*
 * Carries one video URL entry through a Parcel: a resolution byte, url, header and title strings,
 * and two shorts. The shorts are widened to ints on write and cast back on read. Instances can be
 * copied from a VideoURL, and readFromParcel follows writeToParcel's order exactly.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.airkan.common.video.VideoURL;

public class ParcelVideoURL implements Parcelable {
    public byte resolution = 0;
    public String url = null;
    public String header = null;
    public String title = null;
    public short index = 0;
    public short state = 0;    //VideoPlayStatus

    public static final Creator<ParcelVideoURL> CREATOR = new Creator<ParcelVideoURL>() {
        @Override
        public ParcelVideoURL createFromParcel(Parcel source) {
            return new ParcelVideoURL(source);
        }

        @Override
        public ParcelVideoURL[] newArray(int size) {
            return new ParcelVideoURL[size];
        }
    };

    public ParcelVideoURL() {
    }

    /**
     * Copies the primitive values and the string references from vu, which must not be null.
     */
    public ParcelVideoURL(VideoURL vu) {
        resolution = vu.resolution;
        url = vu.url;
        header = vu.header;
        title = vu.title;
        index = vu.index;
        state = vu.state;
    }

    /**
     * Shared by CREATOR and in-place refills; reading the strings in the wrong order would
     * silently swap url, header and title.
     */
    public void readFromParcel(Parcel source) {
        resolution  = source.readByte();
        url         = source.readString();
        header      = source.readString();
        title       = source.readString();
        // The cast restores the short that writeToParcel widened to an int.
        index       = (short) source.readInt();
        state       = (short) source.readInt();
    }

    private ParcelVideoURL(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(resolution);
        dest.writeString(url);
        dest.writeString(header);
        dest.writeString(title);
        dest.writeInt(index);
        dest.writeInt(state);

    }
}
