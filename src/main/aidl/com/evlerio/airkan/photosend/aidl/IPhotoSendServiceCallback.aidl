package com.evlerio.airkan.photosend.aidl;

interface IPhotoSendServiceCallback {
    void onSendResult(boolean success, int handle);
    void onConnected(boolean connected);
    void onServiceClosed();
    void onError(int error);
    int savePhotoData(in byte[] data, int handle, String file);
    int savePhotoDataM(in byte[] data, int order, int length);
    void SaveMultiBlockDataInfo(String file, int blocks, int size, int length);
}
