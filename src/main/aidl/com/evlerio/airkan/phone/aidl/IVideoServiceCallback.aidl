package com.evlerio.airkan.phone.aidl;

import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;

interface IVideoServiceCallback {
    void onAuthReqResponse(int handle, int result);
    void onPlayControlResponse(int handle, byte code, int result, String message);
    void onQueryResult(int handle, in ParcelQueryData queryData);
    void onDisconnected();
    void onReleased();
    void onNetworkCongestion();
    void inform(String message);
    int reverseReq(in ParcelReverseRequest request);
}
