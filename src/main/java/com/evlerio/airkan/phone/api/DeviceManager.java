/*
 * Connects an app to two bound remote services, a device-discovery client service and an HTTP
 * service, and mirrors the discovered devices locally. open() binds the HTTP service first and
 * then the client service. When the client service connects, the handler thread registers
 * DeviceServiceCallback and raises onOpened. That callback posts device events back into
 * addDevice, removeDevice and addConnectedDevice, which keep copies in mParcelDeviceDataList,
 * track the current device in mCurrentDev and notify OnDeviceChangeListener on the same handler.
 * close() undoes this: it stops and unbinds HTTP, notifies the internal listeners, removes the
 * callback and unbinds the client service.
 */
package com.evlerio.airkan.phone.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.ParcelConnectedAppInfo;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.http.aidl.IHttpService;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private final static String TAG = "ADM";

    /**
     * Optional listener; when null, every device and open notification is skipped.
     */
    private OnDeviceChangeListener mODCL = null;

    private IAirkanClientService mAirkanClientService = null;
    /**
     * A no-argument Handler takes the Looper of the constructing thread, so the manager must be
     * built on a thread that has one; all listener calls run there.
     */
    private Handler mHandler = new Handler();
    /**
     * True only while the client service is connected; close() needs it to decide whether the
     * remote callback must be removed.
     */
    private boolean mIsBoundSuccess = false;
    /**
     * True when bindService accepted the request, even before a connection exists; close() needs
     * it to decide whether unbindService must be called.
     */
    private boolean mIsBindCallSuccess = false;
    private Context mContext = null;
    /**
     * One callback object for the manager's lifetime; the same instance is registered remotely and
     * returned by getServiceCallback.
     */
    private DeviceServiceCallback mCallback = new DeviceServiceCallback();

    private boolean mBTSpeakerConnected = false;
    /**
     * Either null or an entry of mParcelDeviceDataList, set by setConnectDevice or
     * addConnectedDevice.
     */
    private ParcelDeviceData mCurrentDev;
    
    /**
     * Local copies of device data: queryDevices replaces the whole list, and the add and remove
     * paths change it one entry at a time.
     */
    private List<ParcelDeviceData> mParcelDeviceDataList = new ArrayList<ParcelDeviceData>();

    private IInternalListener mInternalListener = null;
    private IInternalListener mInternalListenerPhoto = null;

    private IHttpService mHttpService = null;
    private boolean mIsHttpBoundSuccess = false;
    private boolean mIsHttpBindCallSuccess = false;
    
    
   private void init() {
	   mIsBoundSuccess = false;
       mIsBindCallSuccess = false;
       mIsHttpBoundSuccess = false;
       mIsHttpBindCallSuccess = false;
       Log.w(TAG, "Airkan version: 2013-10-10");
       // DeviceName keeps its brand table in a static map, so each new manager refills the same
       // key instead of adding duplicates.
       DeviceName.init();
   }
   

    public DeviceManager(Context context) {
    	// init() resets the bind flags before the context is stored.
    	init();
        mContext = context;
    }

    public DeviceManager(Context context, OnDeviceChangeListener ADCL) {
        this(context);
        mODCL = ADCL;
    }

    void setInternalListener(IInternalListener aInternalListener) {
        mInternalListener = aInternalListener;
    }
    
    void setInternalListenerPhoto(IInternalListener aInternalListener) {
        mInternalListenerPhoto = aInternalListener;
    }
    
    Context getContext() {
        return mContext;
    }

    IHttpService getHttpService() { return mHttpService; }
    
    void setConnectDevice(String aDevName) {
    	Log.d(TAG, "setConnectDevice : " + aDevName);
    	// A name with no case-insensitive match sets mCurrentDev to null, so the getters below
    	// then return null.
    	mCurrentDev = findDevice(aDevName);
    }
    
    public String getConnectDeviceType() {
    	if(mCurrentDev!=null)
    		return mCurrentDev.mType;
    	else
    		return null;
    }
    
    public String getConnectDeviceName() {
        if(mCurrentDev!=null)
            return mCurrentDev.mName;
        else
            return null;
    }
    
    String getConnectDeviceIP() {
    	if(mCurrentDev!=null)
    		return mCurrentDev.ip;
    	else
    		return null;
    }
    
    String getConnectDeviceText() {
    	if(mCurrentDev!=null) {
    		Log.e(TAG,  "extratext: " + mCurrentDev.extraText);
    		return mCurrentDev.extraText;
    	}
    	else
    		return null;
    }
    
    String getLocalDevicename() {
    	return DeviceName.getDeviceName();
    }

    /**
     * An HTTP bind error is only printed; the return value reports just the client-service bind
     * request. When already connected, no new bind is made and the earlier bind-call result is
     * returned.
     */
    public boolean open() {
    	try
        {
            bindHttpService();
        }
    	catch (AirkanException e)
    	{
    		e.printStackTrace();
    	}
    	// The callback must point at this manager before binding, because events can arrive as
    	// soon as registration happens after connection.
    	mCallback.setAirkanDeviceManager(this);
        if (!mIsBoundSuccess) {
            mIsBindCallSuccess = mContext
                    .bindService(
                            new Intent("evlerio.airkan.phone.aidl.IAirkanClientService"),
                            serviceConnection, Context.BIND_AUTO_CREATE);
            if (mIsBindCallSuccess) {
                Log.d(TAG, "bind IAirkanClientService.");
            } else {
                Log.e(TAG, "bind IAirkanClientService failed.");
            }
        } 
        return mIsBindCallSuccess;
    }
    
    /**
     * Order matters: the remote callback is removed while mAirkanClientService is still set,
     * because removeCallback does nothing without it. The proxy is nulled only after that, and
     * unbindService comes last.
     */
    public void close() {
    	try
    	{
    		unbindHttpService();
    	}
    	catch (AirkanException e)
    	{
    		e.printStackTrace();
    	}
    	
        // Internal listeners hear onClosed before the client service is torn down.
        if (null != mInternalListener)
        {
            mInternalListener.onClosed();
        }
        if (null != mInternalListenerPhoto)
        {
            mInternalListenerPhoto.onClosed();
        }
        if (mIsBoundSuccess) {
            removeCallback();
            mIsBoundSuccess = false;
            mAirkanClientService = null;
        } else {
            Log.w(TAG, "IAirkanVideoClientService not bound.");
        }
        if (mIsBindCallSuccess)
        {
            mContext.unbindService(serviceConnection);
            mIsBindCallSuccess = false;
        }
    }
    
  
    /**
     * After the remote call, each entry of nameList is rebuilt into the local list, replacing its
     * previous contents. Any Exception, including one caused by a null list, is rethrown as
     * AirkanException. If the service is not connected, the method throws without registering the
     * callback.
     */
    public void queryDevices(List<ParcelDeviceData> nameList)
            throws AirkanException {
        Log.d(TAG, "to query services");
        if (null != mAirkanClientService) {
            try {
                mAirkanClientService.queryDevices(nameList);
                Log.i(TAG, "total devices:" + nameList.size());

                mParcelDeviceDataList.clear();
                for (ParcelDeviceData pdd : nameList) {
                    mParcelDeviceDataList.add(new ParcelDeviceData(pdd));
                }
            } catch (RemoteException e) {
                Log.e(TAG, "queryDevices error:" + e.toString());
                throw new AirkanException("queryDevices error:" + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "queryDevices error:" + e.toString());
                throw new AirkanException("queryDevices error:" + e.toString());
            } finally {
                // Runs after success or failure, so the device callback is registered again
                // whatever the outcome of the query.
                registerCallback();
            }
        } else {
            Log.e(TAG, "Service not bounded.");
            throw new AirkanException("service not bounded");
        }
    }

    /**
     * Only RemoteException is converted into AirkanException; any runtime exception from the
     * remote call propagates unchanged.
     */
    public void queryCurrentService(ParcelConnectedAppInfo appInfo) throws AirkanException
    {
    	Log.d(TAG, "to query current service type");
    	if( null != mAirkanClientService)
    	{
    		try
    		{
    			mAirkanClientService.queryCurrentService(appInfo);
    		}
    		catch(RemoteException e)
    		{
    			Log.e(TAG, "queryCurrentService error:" + e.toString());
                throw new AirkanException("queryDevices error:" + e.toString());
    		}
    	}
    	else 
    	{
    		Log.e(TAG, "Service not bounded.");
            throw new AirkanException("service not bounded");
    	}
    }  
 

    boolean status() {
        return mIsBoundSuccess;
    }

    IAirkanClientService getService() {
        return mAirkanClientService;
    }
    
    
    /**
     * Registration and onOpened are posted, not run inline. onOpened posts once more, so
     * registerCallback finishes before the listener's onOpened runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAirkanClientService = IAirkanClientService.Stub
                    .asInterface(service);
            mIsBoundSuccess = true;
            // do register on the handler's thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onOpened();
                    registerCallback();
                }
            });
        }

        // The proxy and flag are cleared right away, so status() turns false before the posted
        // removeCallback runs.
        public void onServiceDisconnected(ComponentName name) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // do clean on the handler's thread
                    removeCallback();
                }
            });
            mAirkanClientService = null;
            mIsBoundSuccess = false;
        }
    };
    
    /**
     * Stores only the HTTP proxy and its flag; no handler work or listener notification follows a
     * connect or disconnect.
     */
    private ServiceConnection mHttpServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mHttpService = IHttpService.Stub
                    .asInterface(service);
            mIsHttpBoundSuccess = true;
            Log.d(TAG, "HttpService bounded");
        }

        public void onServiceDisconnected(ComponentName name) {
            mHttpService = null;
            mIsHttpBoundSuccess = false;
        }
    };
    
    /**
     * Skipped once the HTTP service is connected. A null context throws AirkanException, and the
     * return value is the bind-call result.
     */
    private boolean bindHttpService() throws AirkanException
    {
        if (!mIsHttpBoundSuccess) {
            if (null == mContext) {
	            throw new AirkanException("Context is null.");
	        }
            mIsHttpBindCallSuccess = mContext
                    .bindService(
                            new Intent("evlerio.airkan.http.aidl.IHttpService"),
                            mHttpServiceConnection, Context.BIND_AUTO_CREATE);
            if (mIsHttpBindCallSuccess) {
                Log.d(TAG, "bind IHttpService.");
            } else {
                Log.e(TAG, "bind IHttpService failed.");
            }
        }
        return mIsHttpBindCallSuccess;
    }
    
    /**
     * stopHttpd is called only while connected, and a RemoteException from it is printed before
     * teardown continues. unbindService is called only if the earlier bind request was accepted.
     */
    private void unbindHttpService() throws AirkanException
    {
        if (mIsHttpBoundSuccess) {
            try {
				mHttpService.stopHttpd();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
            mIsHttpBoundSuccess = false;
            mHttpService = null;
        } else {
            Log.w(TAG, "IHttpService not bound.");
        }
        if (mIsHttpBindCallSuccess)
        {
            if (null == mContext) {
	            throw new AirkanException("Context is null.");
	        }
            mContext.unbindService(mHttpServiceConnection);
            mIsHttpBindCallSuccess = false;
        }
        Log.d(TAG, "unbindHttpService done");
    }

    /**
     * Catches every exception, so a failed registration never reaches the queryDevices caller or
     * the handler thread.
     */
    private void registerCallback() {
        try {
            if (null != mAirkanClientService) {
                mAirkanClientService.registerDeviceCallback(mCallback);
            } else {
                Log.e(TAG, "Service not bounded.");
            }
        } catch (Exception e) {
            Log.e(TAG, "register callback error. " + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Takes no argument, so the service side decides which registered callback to drop; failures
     * are only logged.
     */
    private void removeCallback() {
        try {
            if (null != mAirkanClientService) {
                mAirkanClientService.removeDeviceCallback();
            } else {
                Log.e(TAG, "Service not bounded.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Remove callback error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Appends a new entry without checking for duplicates. If "TV" is added twice, findDevice
     * returns the first copy and one removeDevice leaves the second. The listener receives the
     * original object, not the stored copy.
     */
    void addDevice(final ParcelDeviceData device) {
        Log.i(TAG, "add device");
        mParcelDeviceDataList.add(new ParcelDeviceData(device));
        if (null != mODCL) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mODCL.onDeviceAdded(device);
                }
            });
        }
    }

    /**
     * Removes at most one entry, matched case-insensitively by name. The listener is notified even
     * when no entry matched.
     */
    void removeDevice(final ParcelDeviceData device) {
        Log.i(TAG, "remove device");
        ParcelDeviceData pdd = findDevice(device.mName );
        if (null != pdd) {
            mParcelDeviceDataList.remove(pdd);
        }
        if (null != mODCL) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mODCL.onDeviceRemoved(device);
                }
            });
        }
    }

    /**
     * Returns the first entry whose name matches ignoring case. An entry whose name throws, such
     * as a null mName, is printed and skipped. A null name never matches, so the result is null.
     */
    ParcelDeviceData findDevice(String name) {
        Log.d(TAG, "findDevice " + name);
        for (ParcelDeviceData pdd : mParcelDeviceDataList) {
            try {
                if (pdd.mName.equalsIgnoreCase(name)) {
                    return pdd;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "findDevice return null");
        return null;
    }

    String getType(String name) {
        ParcelDeviceData pdd = findDevice(name);
        if (null != pdd) {
            return pdd.mType;
        }
        return null;
    }
    
    /**
     * Posted again even though the caller already runs on the handler, which places the listener's
     * onOpened after the registration in that runnable.
     */
    private void onOpened() {
        Log.i(TAG, "onOpened");
        if (null != mODCL) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mODCL.onOpened();
                }
            });
        }
    }
    
    /**
     * A null device is ignored. Otherwise a copy is appended and becomes mCurrentDev at once,
     * while mBTSpeakerConnected is set only inside the posted runnable, and only when a listener
     * exists.
     */
    void addConnectedDevice(final ParcelDeviceData device) {
        if (null == device) {
            Log.w(TAG, "not valid device");
            return;
        }
        ParcelDeviceData newpdd = new ParcelDeviceData(device);
        mParcelDeviceDataList.add(newpdd);
        mCurrentDev = newpdd;
        
        Log.i(TAG, "add connected device : " + device.mName + " type : " +device.mType);
        if (null != mODCL) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mODCL.onBTDeviceAutoConnected(device);
                    mBTSpeakerConnected = true;
                }
            });
        }
    }

    DeviceServiceCallback getServiceCallback() {
        return mCallback;
    }

    /**
     * The unbound case throws inside the same try block, so it is caught below. Every exception
     * here is logged and never reaches the caller.
     */
    void disconnect() throws AirkanException {
        try {
            if (null != mAirkanClientService) {
                mAirkanClientService.disconnect(-1);
            } else {
                Log.e(TAG, "Service not bounded.");
                throw new AirkanException("Service not bounded.");
            }
        } catch (Exception e) {
            Log.e(TAG, "stop service error. " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Package-level hook notified by close() before teardown.
     */
    interface IInternalListener {
        void onClosed();
    }

    /**
     * Every method is called on mHandler's thread, never on a binder thread.
     */
    public interface OnDeviceChangeListener {
        void onOpened();

        void onDeviceAdded(ParcelDeviceData device);

        void onDeviceRemoved(ParcelDeviceData device);
        
        void onBTDeviceAutoConnected(ParcelDeviceData device);
    }
    
    

}
