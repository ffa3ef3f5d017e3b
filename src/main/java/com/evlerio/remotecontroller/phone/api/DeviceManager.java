/*
 * Binds to the remote-controller client service, keeps a local cache of discovered devices and
 * reports opening and device changes to a listener. open() requests the binding; once connected,
 * the binder is stored and, on the handler, the listener's onOpened is queued and the device
 * callback is registered. The service then pushes changes through DeviceServiceCallback into
 * addDevice and removeDevice. queryDevices replaces the cache with a snapshot from the service.
 * setConnectDevice picks an entry from that cache, which ConnectionManager reads for the name and
 * service. close removes the callback and unbinds.
 */
package com.evlerio.remotecontroller.phone.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final String TAG = "ADM";
    private OnDeviceChangeListener mODCL = null;
    private IRCClientService mRCClientService = null;
    /**
     * Bound to the constructing thread's looper; every listener call is posted here so it runs on
     * that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Set only once onServiceConnected delivers the binder, whereas mIsBindCallSuccess means
     * bindService accepted the request; close checks the two separately because a bind can be
     * accepted but not yet connected.
     */
    private boolean mIsBoundSuccess = false;
    private boolean mIsBindCallSuccess = false;
    private Context mContext = null;
    private DeviceServiceCallback mCallback = new DeviceServiceCallback();

    /**
     * Null when nothing is selected or the name was not in the cache; every getConnectDevice*
     * getter then returns null.
     */
    private ParcelDeviceData mCurrentDev;
    
    /**
     * Every access in this class synchronizes on the list itself, since changes arrive from posted
     * runnables while callers may query.
     */
    private List<ParcelDeviceData> mParcelDeviceDataList = new ArrayList<ParcelDeviceData>();
    private IInternalListener mInternalListener = null;

    public interface OnDeviceChangeListener {
        void onOpened();

        void onDeviceAdded(ParcelDeviceData device);

        void onDeviceRemoved(ParcelDeviceData device);
    }

    private void init() {
        mIsBoundSuccess = false;
        mIsBindCallSuccess = false;
        
        Log.w(TAG, "Remote Controller version: 2013-2-22");
        // Fills a static table; each construction repeats this, replacing the entry under the same
        // manufacturer key.
        DeviceName.init();
    }

    public DeviceManager(Context context) {
        init();

        mContext = context;
    }

    public DeviceManager(Context context, OnDeviceChangeListener odcl) {
        this(context);
        mODCL = odcl;
    }

    void setInternalListener(IInternalListener iListener) {
        mInternalListener = iListener;
    }

    Context getContext() {
        return mContext;
    }
    
    void setConnectDevice(String aDevName) {
    	Log.d(TAG, "setConnectDevice : " + aDevName);
    	// The match is case-insensitive and returns the first hit, so this only works after
    	// queryDevices or addDevice has filled the cache.
    	mCurrentDev = findDevice(aDevName);
    }
    
    /**
     * Returns the type of the device selected for connection.
     * 
     * @return type of the current device, or null if none is selected.
     */
    public String getConnectDeviceType() {
    	if (mCurrentDev != null) {
    		return mCurrentDev.mType;
    	}
    	return null;
    }
    
    String getConnectDeviceName() {
    	if (mCurrentDev != null) {
    		return mCurrentDev.mName;
    	}
    	return null;
    }
    
    String getConnectDeviceIP() {
    	if (mCurrentDev != null) {
    		return mCurrentDev.ip;
    	}
    	return null;
    }
    
    String getConnectDeviceText() {
    	if (mCurrentDev != null) {
    		Log.e(TAG, "extratext: " + mCurrentDev.extraText);
    	    return mCurrentDev.extraText;
    	}
    	return null;
    }


    String getLocalDevicename() {
        return DeviceName.getDeviceName();
    }

    /**
     * This function is to open the connection to the service.
     *
     * @return true if the bind call to the service succeeded
     */
    public boolean open() {
        // The callback gets its back-reference before binding, so device events that arrive after
        // registration reach this manager.
        mCallback.setRCDeviceManager(this);

        // When already connected, no new bind is made and the earlier bind-call result is
        // returned.
        if (!mIsBoundSuccess)
        {
            // True only means the request was accepted; the binder arrives later in
            // onServiceConnected.
            mIsBindCallSuccess = mContext.bindService(new Intent("com.evlerio.remotecontroller.phone.aidl.IRCClientService"), serviceConnection, Context.BIND_AUTO_CREATE);
            if (mIsBindCallSuccess) {
                Log.d(TAG, "bind IRCClientService.");
            } else {
                Log.e(TAG, "bind IRCClientService failed.");
            }
        }

        return mIsBindCallSuccess;

    }

    /**
     * The callback is removed before mRCClientService is cleared, because removeCallback needs the
     * service reference. Unbinding comes last.
     */
    public void close() {
        if (null != mInternalListener) {
            mInternalListener.onClosed();
        }
        if (mIsBoundSuccess) {
            removeCallback();
            mIsBoundSuccess = false;
            mRCClientService = null;
        } else {
            Log.w(TAG, "IRCClientService not bound.");
        }
        if (mIsBindCallSuccess) {
            mContext.unbindService(serviceConnection);
            mIsBindCallSuccess = false;
        }
    }

    /**
     * The service fills the caller's list. The cache is rebuilt from new ParcelDeviceData objects
     * made from each entry, and the device callback is registered again afterwards, even when the
     * query threw.
     */
    public void queryDevices(List<ParcelDeviceData> deviceList) throws AirkanException {
        Log.d(TAG, "to query services");

        if (null != mRCClientService) {
            try {
                mRCClientService.queryDevices(deviceList);
                Log.i(TAG, "total devices:" + deviceList.size());

                synchronized (mParcelDeviceDataList) {
                    mParcelDeviceDataList.clear();
                    for (ParcelDeviceData pdd : deviceList) {
                        mParcelDeviceDataList.add(new ParcelDeviceData(pdd));
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "queryDevices error:" + e.toString());
                throw new AirkanException("queryDevices error:" + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "queryDevices error:" + e.toString());
                throw new AirkanException("queryDevices error:" + e.toString());
            } finally {
				// Register the device callback once the query has finished.
                registerCallback();
            }
            return;
        }
        Log.e(TAG, "Service not bounded.");
        throw new AirkanException("service not bounded");
    }

    boolean status() {
        return mIsBoundSuccess;
    }

    IRCClientService getService() {
        return mRCClientService;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mRCClientService = IRCClientService.Stub.asInterface(service);
            // The binder and flag are set before posting, so getService is non-null by the time
            // onOpened or registerCallback runs.
            mIsBoundSuccess = true;
            mHandler.post(new Runnable() {
                public void run() {
                    onOpened();
                    registerCallback();
                }
            });            
        }

        public void onServiceDisconnected(ComponentName className) {
            mHandler.post(new Runnable() {
                public void run() {
                    removeCallback();
                }
            });
            // Clearing both lets a later open() bind again.
            mRCClientService = null;
            mIsBoundSuccess = false;
        }
    };

    /**
     * Errors are only logged, so callers cannot tell whether registration took effect.
     */
    private void registerCallback() {
        try {
            if (null != mRCClientService) {
                mRCClientService.registerDeviceCallback(mCallback);
            } else {
                Log.e(TAG, "Service not bounded.");
            }
        } catch (Exception e) {
            Log.e(TAG, "register callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    private void removeCallback() {
        try {
            if (null != mRCClientService) {
                mRCClientService.removeDeviceCallback();
            } else {
                Log.e(TAG, "Service not bounded.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Remove callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The name is not checked for duplicates, so a device reported twice appears twice and
     * findDevice returns the first. The listener gets the original object, while the cache holds a
     * new one.
     */
    void addDevice(final ParcelDeviceData device) {
        Log.i(TAG, "add device");

        synchronized (mParcelDeviceDataList) {
            mParcelDeviceDataList.add(new ParcelDeviceData(device));
        }
        if (null != mODCL) {
            mHandler.post(new Runnable() {
                public void run() {
                    mODCL.onDeviceAdded(device);
                }
            });
        }
    }

    /**
     * Matched by name, not identity, because the cache holds separate objects; only the first
     * match is removed. The listener is told even when no cached entry was found.
     */
    void removeDevice(final ParcelDeviceData device) {
        Log.i(TAG, "remove device");
        ParcelDeviceData pdd = findDevice(device.mName);
        if (null != pdd) {
            synchronized (mParcelDeviceDataList) {
                mParcelDeviceDataList.remove(pdd);
            }
        }
        if (null != mODCL) {
            mHandler.post(new Runnable() {
                public void run() {
                    mODCL.onDeviceRemoved(device);
                }
            });
        }
    }

    ParcelDeviceData findDevice(String aName) {
        Log.d(TAG, "findDevice " + aName);
        synchronized (mParcelDeviceDataList) {
            for (ParcelDeviceData pdd : mParcelDeviceDataList) {
                try {
                    // A null aName simply fails to match, while an entry with a null mName throws
                    // here, is printed and skipped.
                    if (pdd.mName.equalsIgnoreCase(aName)) {
                        return pdd;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "findDevice return null");

        return null;
    }
    
    String getType(String aName) {
        ParcelDeviceData pdd = findDevice(aName);
        if (null != pdd) {
        	return pdd.mType;
        } else {
        	return null;
        }
    }

    /**
     * Runs inside the runnable posted from onServiceConnected, so the listener call posted here is
     * queued behind registerCallback and runs after registration was attempted.
     */
    private void onOpened() {
        Log.i(TAG, "onOpened");
        if (null != mODCL) {
            mHandler.post(new Runnable() {
                public void run() {
                    mODCL.onOpened();
                }
            });
        }
    }

    DeviceServiceCallback getServiceCallback() {
        return mCallback;
    }

    interface IInternalListener {
        void onClosed();
    }

}
