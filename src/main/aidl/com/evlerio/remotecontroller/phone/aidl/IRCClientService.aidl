package com.evlerio.remotecontroller.phone.aidl;

import android.view.KeyEvent;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

/**
 * Remote-control side of the service app: device discovery, authentication, keys and play requests.
 */
interface IRCClientService {
    int connect(String appName, String deviceName);
    void disconnect(int handle);
    void queryDevices(out List<ParcelDeviceData> devices);
    void registerDeviceCallback(com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback callback);
    void removeDeviceCallback();
    void registerRCCallback(IRCServiceCallback callback);
    void removeRCCallback();
    void sendKey(int handle, in KeyEvent keyEvent, String extra);
    void play(int handle, in ParcelVideoBasicInfo basicInfo, in ParcelEvlerioVideoInfo videoInfo);
}
