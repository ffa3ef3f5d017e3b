package com.evlerio.airkan.phone.aidl;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;

interface IDeviceServiceCallback {
    void onServiceInform(in ParcelDeviceData[] devices);
    void onDeviceAdded(in ParcelDeviceData device);
    void onDeviceRemoved(in ParcelDeviceData device);
    void onDeviceConnected(in ParcelDeviceData device);
}
