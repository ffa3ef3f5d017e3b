package com.evlerio.remotecontroller.phone.aidl;

interface IRCServiceCallback {
    void onAuthReqResponse(int handle, int result);
    void onSendKeyResponse(int handle, byte code, int result, String message);
    void onPlayControlResponse(int handle, byte code, int result, String message);
    void onDisconnected();
    void onReleased();
    void onNetworkCongestion();
    void inform(String message);
}
