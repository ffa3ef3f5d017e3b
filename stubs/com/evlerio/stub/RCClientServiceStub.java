/*
 * Stand-in, for tests and the example only: the service app's remote-control service. Its TVs are
 * a list; it keeps what it was asked to send and answers as a TV would. Methods named tv... play
 * the TV's own events.
 */
package com.evlerio.stub;

import android.view.KeyEvent;

import com.evlerio.airkan.common.RCDef;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

import java.util.List;

public class RCClientServiceStub extends IRCClientService.Stub {
    public static final String TYPE = "_rc._tcp.local.";

    public final TvList tvs = new TvList();
    private IDeviceServiceCallback mDeviceCallback;
    private IRCServiceCallback mRCCallback;

    public KeyEvent keyEvent;
    public String extra;
    public ParcelVideoBasicInfo basicInfo;
    public ParcelEvlerioVideoInfo videoInfo;

    public void addTv(String name, String type, String extraText) {
        final ParcelDeviceData added = tvs.add(name, type, extraText);
        Remote.later(() -> { if (null != mDeviceCallback) mDeviceCallback.onDeviceAdded(added); });
    }

    public void removeTv(String name) {
        final ParcelDeviceData removed = tvs.remove(name);
        Remote.later(() -> { if (null != mDeviceCallback) mDeviceCallback.onDeviceRemoved(removed); });
    }

    public void tvDisconnect() {
        Remote.later(() -> mRCCallback.onDisconnected());
    }

    public void tvInform(final String message) {
        Remote.later(() -> mRCCallback.inform(message));
    }

    @Override
    public int connect(String appName, String deviceName) {
        final int result = tvs.connect(appName, deviceName);
        final int newHandle = tvs.handle;
        Remote.later(() -> { if (null != mRCCallback) mRCCallback.onAuthReqResponse(newHandle, result); });
        return 0;
    }

    @Override
    public void disconnect(int handle) {
        tvs.device = null;
        Remote.later(() -> { if (null != mRCCallback) mRCCallback.onDisconnected(); });
    }

    @Override
    public void queryDevices(List<ParcelDeviceData> devices) {
        tvs.fill(devices);
    }

    @Override
    public void registerDeviceCallback(IDeviceServiceCallback callback) {
        mDeviceCallback = callback;
    }

    @Override
    public void removeDeviceCallback() {
        mDeviceCallback = null;
    }

    @Override
    public void registerRCCallback(IRCServiceCallback callback) {
        mRCCallback = callback;
    }

    @Override
    public void removeRCCallback() {
        mRCCallback = null;
    }

    @Override
    public void sendKey(final int handle, KeyEvent keyEvent, String extra) {
        this.keyEvent = keyEvent;
        this.extra = extra;
        Remote.later(() -> mRCCallback.onSendKeyResponse(handle, RCDef.SENDKEY_CODE_RESP, RCDef.SENDKEY_RES_SUCCESS, "key sent"));
    }

    @Override
    public void play(final int handle, ParcelVideoBasicInfo basicInfo, ParcelEvlerioVideoInfo videoInfo) {
        this.basicInfo = basicInfo;
        this.videoInfo = videoInfo;
        Remote.later(() -> mRCCallback.onPlayControlResponse(handle, RCDef.PLAYCTRL_CODE_RESP, RCDef.PLAYCTRL_RES_SUCCESS, "playing"));
    }
}
