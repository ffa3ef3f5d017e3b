package com.evlerio.airkan.phone.aidl;

import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;

interface IPhotoServiceCallback {
    void onAuthReqResponse(int handle, int result);
    void onPhotoOffer(int handle, in ParcelOfferData offerData);
    void onPhotoControlResponse(int handle, byte code, int result, String message);
    void onPhotoQueryResult(int handle, in ParcelPhotoQueryData queryData, in ParcelSliderType[] sliderTypes);
    void onPhotoPull(in int[] handles);
    void onDisconnected();
    void onReleased();
}
