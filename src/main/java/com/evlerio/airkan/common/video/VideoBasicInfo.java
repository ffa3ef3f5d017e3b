/*
 * Mutable video record of title, URL, header, device name, length and position, which can be
 * copied from its parcel form.
 */
package com.evlerio.airkan.common.video;

import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;

public class VideoBasicInfo {
    public String title;
    public int playlength = -1;
    public String url;
    public int position = 0;
    public String header;
    public String deviceName;

    public VideoBasicInfo() {
    }

    public VideoBasicInfo(ParcelVideoBasicInfo pvbi) {
        // A null parcel leaves every field at its default: null strings, playlength -1, position
        // 0.
        if (null == pvbi) {
            return;
        }
        this.playlength = pvbi.playlength;
        this.position = pvbi.position;
        this.title = pvbi.title;
        this.url = pvbi.url;
        this.header = pvbi.header;
        this.deviceName = pvbi.deviceName;
    }
}
