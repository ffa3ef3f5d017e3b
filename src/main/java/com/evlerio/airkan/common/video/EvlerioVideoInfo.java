/*
 * Holds a media ID, ci and preferSource copied from the parcel form; valid is true only after such
 * a copy.
 */
package com.evlerio.airkan.common.video;

import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;

public class EvlerioVideoInfo {
    public boolean valid = false;
    public long mediaID = 0;
    public int ci = 0;
    public byte preferSource = 0;

    public EvlerioVideoInfo() {
    }

    public EvlerioVideoInfo(ParcelEvlerioVideoInfo pdvi) {
        // A null parcel leaves all defaults in place and valid false.
        if (null == pdvi) {
            return;
        }
        this.mediaID = pdvi.mediaID;
        this.ci = pdvi.ci;
        this.preferSource = pdvi.preferSource;
        this.valid = true;
    }
}
