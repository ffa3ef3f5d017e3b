/*
 * Carries a playback snapshot through a Parcel as ten query* bytes followed by eleven value
 * fields. All twenty-one values are written every time, whatever the query bytes hold. The two
 * booleans have no direct byte form here, so they travel as a byte, 1 for true and 0 for false.
 * readFromParcel must mirror writeToParcel exactly, because each value is located only by its
 * position in the stream.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelQueryData implements Parcelable {

    /**
     * The ten query* bytes default to 0 and are written before any value field.
     */
    public byte   querylen         = 0;
    public byte   querypos         = 0;
    public byte   querytitle       = 0;
    public byte   queryurl         = 0;
    public byte   queryplaystatus  = 0;
    public byte   queryresolution  = 0;
    public byte   querysource      = 0;
    public byte   querymediaid     = 0;
    public byte   queryci          = 0;
    public byte   queryvolume      = 0;

    /**
     * The value fields follow the query bytes in the stream; the long mediaid sits between the two
     * resolution and source bytes and ci.
     */
    public int    playlength;
    public int    position;
    public String title;
    public String url;
    public boolean playing;
    public boolean pausing;
    public byte    resolution;
    public byte    playsource;
    public long    mediaid;
    public int     ci;
    public byte    volume;

    public static final Creator<ParcelQueryData> CREATOR = new Creator<ParcelQueryData>() {
        @Override
        public ParcelQueryData createFromParcel(Parcel source) {
            return new ParcelQueryData(source);
        }

        @Override
        public ParcelQueryData[] newArray(int size) {
            return new ParcelQueryData[size];
        }
    };

    public ParcelQueryData() {
    }

    public void readFromParcel(Parcel source) {
        querylen        = source.readByte();
        querypos        = source.readByte();
        querytitle      = source.readByte();
        queryurl        = source.readByte();
        queryplaystatus = source.readByte();
        queryresolution = source.readByte();
        querysource     = source.readByte();
        querymediaid    = source.readByte();
        queryci         = source.readByte();
        queryvolume     = source.readByte();
        playlength      = source.readInt();
        position        = source.readInt();
        title           = source.readString();
        url             = source.readString();
        // Any non-zero byte reads as true, so a stray value such as 5 still becomes true.
        playing         = source.readByte() == 0?false:true;
        pausing         = source.readByte() == 0?false:true;
        resolution      = source.readByte();
        playsource      = source.readByte();
        mediaid         = source.readLong();
        ci              = source.readInt();
        volume          = source.readByte();
    }

    /**
     * The CREATOR path reuses the public reader, so there is only one read order to maintain.
     */
    private ParcelQueryData(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(querylen);
        dest.writeByte(querypos);
        dest.writeByte(querytitle);
        dest.writeByte(queryurl);
        dest.writeByte(queryplaystatus);
        dest.writeByte(queryresolution);
        dest.writeByte(querysource);
        dest.writeByte(querymediaid);
        dest.writeByte(queryci);
        dest.writeByte(queryvolume);
        dest.writeInt(playlength);
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeString(url);
        // Encodes the boolean as 1 or 0, which the reader decodes by comparing against zero.
        dest.writeByte((byte)(playing==false?0:1));
        dest.writeByte((byte)(pausing==false?0:1));
        dest.writeByte(resolution);
        dest.writeByte(playsource);
        dest.writeLong(mediaid);
        dest.writeInt(ci);
        dest.writeByte(volume);
    }
}
