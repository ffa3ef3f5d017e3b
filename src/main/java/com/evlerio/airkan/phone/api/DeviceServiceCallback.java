/*
 * Binder stub through which the remote client service reports devices being informed, added,
 * removed or connected. Binder calls arrive on binder threads, so each device event is reposted to
 * a Handler and then forwarded to the DeviceManager given by setAirkanDeviceManager. DeviceManager
 * creates this object in its own field initializer, so both handlers use the same Looper and all
 * list changes run on one thread. Events that arrive before a manager is set are dropped.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;

public class DeviceServiceCallback extends IDeviceServiceCallback.Stub {
    private final static String TAG = "DSC";

    private Handler mHandler = new Handler();
    private DeviceManager mDeviceManager = null;

    public void setAirkanDeviceManager(DeviceManager deviceManager) {
        mDeviceManager = deviceManager;
    }

    @Override
    public void onServiceInform(ParcelDeviceData[] namelist) throws RemoteException {
        Log.d(TAG, "services: ");
        for (int i = 0; i < namelist.length; i++) {
            Log.i(TAG, "serviceInform [" + i + "] " + namelist[i].mName);
        }
    }

    @Override
    public void onDeviceAdded(final ParcelDeviceData device) throws RemoteException {
        Log.d(TAG, "onDeviceAdded");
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

    @Override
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
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected remote exception" + e.toString());
            throw e;
        }
    }


    @Override
    public void onDeviceConnected(final ParcelDeviceData device) throws RemoteException {
        Log.d(TAG, "onDeviceConnected");
        if (null == mDeviceManager) {
            Log.w(TAG, "video manager not available");
            return;
        }
        mHandler.post(new Runnable() {
            public void run() {
                Log.d(TAG, "to call addDevice");
                mDeviceManager.addConnectedDevice(device);
            }
        });
    }

}
