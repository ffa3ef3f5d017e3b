package com.evlerio.airkan.phone.aidl;

import com.evlerio.airkan.common.aidl.ParcelConnectedAppInfo;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;

/**
 * Client side of the service app: device discovery, authentication, video, music and photo control.
 */
interface IAirkanClientService {
    int connect(String appName, String deviceName);
    void disconnect(int handle);
    void release(int handle);
    void queryDevices(out List<ParcelDeviceData> devices);
    void queryCurrentService(out ParcelConnectedAppInfo appInfo);

    void registerDeviceCallback(IDeviceServiceCallback callback);
    void removeDeviceCallback();
    void registerVideoCallback(IVideoServiceCallback callback);
    void removeVideoCallback(IVideoServiceCallback callback);
    void registerPhotoCallback(IPhotoServiceCallback callback);
    void removePhotoCallback();

    void play(int handle, in ParcelVideoBasicInfo basicInfo, in List<ParcelVideoURL> urls, in ParcelEvlerioVideoInfo videoInfo);
    void musicPlay(int handle, in ParcelVideoBasicInfo basicInfo, in List<ParcelVideoURL> urls, in ParcelEvlerioVideoInfo videoInfo);
    void playSp(int handle, String parameters);
    void stop(int handle);
    void pause(int handle);
    void resume(int handle);
    void seek(int handle, int position);
    void setResolution(int handle, byte resolution);
    void setVolume(int handle, byte volume);
    void query(int handle, in ParcelQueryData queryData);

    int photoRequest(int handle, String deviceName);
    int photoShow(int handle, boolean sliderShow, int sliderType, int photoHandle, boolean typeChanged);
    int photoClean(int handle, boolean all, int photoHandle);
    int photoQuery(int handle, in ParcelPhotoQueryData queryData);
    int photoClose(int handle);
    int photoViewSync(int handle, int photoHandle, in int[] sizeParam, float scale);
}
