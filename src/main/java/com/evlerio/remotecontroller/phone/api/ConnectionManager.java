/*
 * Runs an authentication session with the remote-controller client service held by a
 * DeviceManager. connect and disconnect need a bound service, so DeviceManager.open() must have
 * completed and onOpened() fired first; otherwise both throw AirkanException. connect selects the
 * target device on the device manager and posts the remote connect call onto the handler, so the
 * call runs on the handler's thread. The result arrives later through onAuthPassed, which stores
 * the service handle that disconnect passes back to the service. onDisconnected only forwards to
 * the registered listener.
 */
package com.evlerio.remotecontroller.phone.api;

import android.os.Handler;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

public class ConnectionManager {
    private static final String TAG = "ACM";
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds this
     * object; that thread must have a looper.
     */
    protected Handler mHandler = new Handler();
    /**
     * Stays 0 until onAuthPassed stores the handle from the service; disconnect sends whatever
     * value it holds at that moment.
     */
    protected int mServiceHandle = 0;
    protected boolean mIsAuthPassed = false;
    protected DeviceManager mRCDeviceManager = null;
    private OnConnectionStatusChangeListener mOCSCL = null;

    protected final String RC_TYPE = "_rc._tcp.local.";
    protected final String BLUETOOTH_TYPE = "BTSpeaker";

    protected boolean mIsConnecting = false;
    protected String mAppName = null;

    public interface OnConnectionStatusChangeListener {
        void onConnected();

        void onDisconnected();
    }

    private void init() {
        mServiceHandle = 0;
        mIsAuthPassed = false;
    }

    private ConnectionManager(String aName) {
        init();
        mAppName = aName;
    }

    /**
     * A null device manager is only logged here; setSvrName, connect and disconnect throw when
     * they are called later.
     */
    ConnectionManager(String aName, DeviceManager adm) {
        this(aName);
        mRCDeviceManager = adm;

        if (null == mRCDeviceManager) {
            Log.e(TAG, "device manager is null");
        }
    }

    /**
     * The device is looked up case-insensitively in the manager's cached list, so an unknown name,
     * or one given before any query, leaves no device selected.
     */
    ConnectionManager(String aName, String svrName, DeviceManager adm) {
        this(aName);
        mRCDeviceManager = adm;
        if (null == mRCDeviceManager) {
            Log.e(TAG, "device manager is null");
        } else {
            mRCDeviceManager.setConnectDevice(svrName);
        }
    }

    void setAirkanConnectionCallback(OnConnectionStatusChangeListener connectionCallback) {
        mOCSCL = connectionCallback;
    }

    /**
     * An unknown name does not fail: it clears the selection, and getConnectDeviceName then
     * returns null.
     */
    void setSvrName(String svrName) throws AirkanException {
        if (null == mRCDeviceManager) {
            throw new AirkanException("device manager is null");
        }

        mRCDeviceManager.setConnectDevice(svrName);
    }

    void connect(String svrName) throws AirkanException {
        setSvrName(svrName);
        connect();
    }

    void connect() throws AirkanException {
        mIsConnecting = true;
        if (null == mRCDeviceManager) {
            throw new AirkanException("device manager is null");
        }

        // Captured in a final local so the posted runnable uses this instance even if the binding
        // is lost before the runnable runs.
        final IRCClientService myService = mRCDeviceManager.getService();
        if (null != myService) {
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        // A return of 0 only means the request was sent; the outcome comes through
                        // onAuthPassed. Failures inside the runnable are printed, so the caller of
                        // connect never sees them.
                        int ret = myService.connect(mAppName,mRCDeviceManager.getConnectDeviceName());
                        if (ret == 0) {
                            Log.d(TAG, "send authentication request success.");
                        } else {
                            Log.e(TAG, "send authentication request failed.");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.e(TAG, "Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
        }
    }

    /**
     * Sends the stored handle. A remote failure is rethrown as AirkanException and leaves
     * mIsAuthPassed as it was.
     */
    void disconnect() throws AirkanException {
        if (null == mRCDeviceManager) {
            throw new AirkanException("device manager is null");
        }

        IRCClientService myService = mRCDeviceManager.getService();
        if (null != myService) {
            Log.i(TAG, "to disconnect");
            try {
                myService.disconnect(mServiceHandle);
            } catch (RemoteException e) {
                Log.e(TAG, "call disconnect error" + e.toString());
                throw new AirkanException("call disconnect error" + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "call disconnect error" + e.toString());
                throw new AirkanException("call disconnect error" + e.toString());
            }

            // Cleared only after the remote call returned without an exception.
            mIsAuthPassed = false;
            return;
        }
        Log.e(TAG, "disconnect, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
        throw new AirkanException("disconnect, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
    }

    /**
     * Does nothing without a listener, and does not reset mIsAuthPassed or mServiceHandle.
     */
    void onDisconnected() {
        if (null != mOCSCL) {
            mOCSCL.onDisconnected();
        }
    }

    /**
     * Both values are stored as given, so a failed outcome also overwrites the previous handle.
     */
    void onAuthPassed(boolean authPassed, int serviceHandle) {
        mIsAuthPassed = authPassed;
        mServiceHandle = serviceHandle;
    }

    boolean isAuthPassed() {
        return mIsAuthPassed;
    }
}
