/*
 * Binder stub through which the service reports device changes. Each add or remove is reposted
 * onto the handler and then forwarded to the DeviceManager given by setRCDeviceManager, moving the
 * work off the binder thread onto the looper thread that created this object. onServiceInform only
 * logs the names it receives.
 */
package com.evlerio.remotecontroller.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.remotecontroller.phone.aidl.IDeviceServiceCallback;

public class DeviceServiceCallback extends IDeviceServiceCallback.Stub {
    private static final String TAG = "DSC";
    /**
     * DeviceManager creates this object in its field initializer, so this handler uses the same
     * looper as the manager's own handler.
     */
    private Handler mHandler = new Handler();
    private DeviceManager mDeviceManager = null;

    public void setRCDeviceManager(DeviceManager adm) {
        mDeviceManager = adm;
    }

    public void onServiceInform(ParcelDeviceData[] namelist) throws RemoteException {
        Log.d(TAG, "services: ");
        for (int i = 0; i < namelist.length; i++) {
            Log.i(TAG, "serviceInform" + " [" + i + "] " + namelist[i].mName);
        }
    }

    public void onDeviceAdded(final ParcelDeviceData device) throws RemoteException {
        Log.d(TAG, "onDeviceAdded");
        // Without a manager set, the event is dropped, not queued for later.
        if (null == mDeviceManager) {
            Log.w(TAG, "device handler is not available");
            return;
        }

        mHandler.post(new Runnable() {
            public void run() {
                Log.d(TAG, "to call addDevice");
                mDeviceManager.addDevice(device);
            }
        });
    }

    public void onDeviceRemoved(final ParcelDeviceData device) throws RemoteException {
        Log.d(TAG, "onDeviceRemoved");
        if (null == mDeviceManager) {
            Log.w(TAG, "device handler is not available");
            return;
        }

        mHandler.post(new Runnable() {
            public void run() {
                Log.d(TAG, "to call removeDevice");
                mDeviceManager.removeDevice(device);
            }
        });
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        try {
            return super.onTransact(code, data, reply, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected remote exception" + e.toString());
            throw e;
        }

        return false;
    }
}
