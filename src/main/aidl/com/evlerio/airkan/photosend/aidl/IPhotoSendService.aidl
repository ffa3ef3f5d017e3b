package com.evlerio.airkan.photosend.aidl;

import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;

/**
 * The service app's data link that sends picture files to the TV.
 */
interface IPhotoSendService {
    void registerCallback(IPhotoSendServiceCallback callback);
    void removeCallback();
    void startPhotoSend(String ip, int port, int width, int height);
    void stopPhotoSend();
    void sendPhoto(String file, int handle, int format, boolean show, boolean changed);
    void sendPhotoData(String file, in byte[] data, int handle, int format, boolean show, boolean changed);
    void MultiBlockDataInfo(String file, int format, int blocks, int handle, int length, boolean show, boolean changed);
    void sendPhotoDataM(in byte[] data, int order, int length);
}
