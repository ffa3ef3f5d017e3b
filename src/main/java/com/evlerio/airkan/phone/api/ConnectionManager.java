/*
 * Drives one client's session with a remote device through the IAirkanClientService held by a
 * DeviceManager. connect posts the authentication request on a Handler and returns at once;
 * onAuthPassed stores the service handle that takeBack and disconnect then pass to the service.
 * Release and disconnect events come in through onReleased and onDisconnected and are forwarded to
 * an optional listener. connect, takeBack and disconnect all need the DeviceManager's service to
 * be bound first, otherwise they throw AirkanException.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

public class ConnectionManager {
    private static final String TAG = "ACM";

    public interface OnConnectionStatusChangeListener {
        /**
         * 连接断开时回调
         */
        void onDisconnected();

        /**
         * 对端设备资源被收回时回调
         */
        void onReleased();
    }

    // 绑定的handler
    protected Handler mHandler = new Handler();

    // 认证通过后得到的服务句柄
    protected int mServiceHandle = 0;

    /**
     * Resets to the unauthenticated state, handle 0 and auth not passed; only the private
     * constructor calls it.
     */
    private void init() {
        mServiceHandle = 0;
        mIsAuthPassed = false;
    }

    protected boolean mIsAuthPassed = false;
    protected String mAppName = null;
    protected DeviceManager mAirkanDeviceManager = null;
    private OnConnectionStatusChangeListener mOCSCL = null;
    protected final String AIRKAN_TYPE = "_airkan._tcp.local.";
    protected boolean mIsConnecting = false;

    /**
     * Every other constructor chains here, so each instance starts with handle 0 and auth not
     * passed.
     */
    private ConnectionManager(String appName) {
        init();
        mAppName = appName;
    }

    /**
     * A null DeviceManager is only logged here; later calls that need it throw AirkanException
     * instead.
     */
    ConnectionManager(String appName, DeviceManager adm) {
        this(appName);
        mAirkanDeviceManager = adm;
        if (null == mAirkanDeviceManager) {
            Log.e(TAG, "device manager is null");
        }
    }

    /**
     * Also selects the target device up front, unless the DeviceManager is null, in which case the
     * name is dropped.
     */
    ConnectionManager(String appName, String svrName, DeviceManager adm) {
        this(appName);
        mAirkanDeviceManager = adm;
        if (null == mAirkanDeviceManager) {
            Log.e(TAG, "device manager is null");
        } else
            mAirkanDeviceManager.setConnectDevice(svrName);
    }

    /**
     * 连接状态回调
     *
     * @param airkanConnectionCallback
     */
    void setAirkanConnectionCallback(OnConnectionStatusChangeListener airkanConnectionCallback) {
        mOCSCL = airkanConnectionCallback;
    }

    /**
     * 设置需要连接的对端名字
     *
     * @param svrName
     */
    void setSvrName(String svrName) throws AirkanException {
        if (null == mAirkanDeviceManager) {
            throw new AirkanException("device manager is null");
        }

        mAirkanDeviceManager.setConnectDevice(svrName);
    }

    /**
     * @param svrName 目标服务名
     *                <p>
     *                连接目标设备
     */
    void connect(String svrName) throws AirkanException {
        // Throws before any connect attempt when there is no DeviceManager.
        setSvrName(svrName);
        connect();
    }

    /**
     * 连接目标设备
     */
    void connect() throws AirkanException {
        // Set before the null check, so it reads true even when this call throws.
        mIsConnecting = true;
        if (null == mAirkanDeviceManager) {
            throw new AirkanException("device manager is null");
        }

        IAirkanClientService myService = mAirkanDeviceManager.getService();
        if (null != myService) {
            // The remote connect runs later on the Handler's thread, the Looper of the thread that
            // built this object; its result and any exception are only logged, never reported to
            // the caller.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The device name is read when the posted task runs, so a setSvrName
                        // between posting and running changes the target.
                        int ret = myService.connect(mAppName,
                                mAirkanDeviceManager.getConnectDeviceName());
                        // A return of 0 only means the request went out; authentication itself is
                        // recorded by onAuthPassed.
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
            Log.e(TAG,
                    "Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException(
                    "Service not bounded, can not start authentication.call DeviceManager.open() first and wait for onOpened().");
        }
    }

    /**
     * 收回对端设备资源
     *
     * @throws AirkanException
     */
    public void takeBack() throws AirkanException {
        if (null == mAirkanDeviceManager) {
            throw new AirkanException("device manager is null");
        }
        IAirkanClientService myService = mAirkanDeviceManager.getService();
        if (null != myService) {
            Log.i(TAG, "to release");
            // Any failure, remote or not, is logged and rethrown as AirkanException carrying the
            // original text.
            try {
                // mServiceHandle is 0 until onAuthPassed sets it, so a call before authentication
                // passes 0.
                myService.release(mServiceHandle);
            } catch (RemoteException e) {
                Log.e(TAG, "call release error" + e.toString());
                throw new AirkanException("call release error" + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "call release error" + e.toString());
                throw new AirkanException("call release error" + e.toString());
            }
        } else {
            Log.e(TAG,
                    "takeBack, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException(
                    "takeBack, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
        }
    }

    /**
     * 断开当前连接
     *
     * @throws AirkanException
     */
    void disconnect() throws AirkanException {
        if (null == mAirkanDeviceManager) {
            throw new AirkanException("device manager is null");
        }
        IAirkanClientService myService = mAirkanDeviceManager.getService();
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
            // Cleared only after the remote call returns normally; on an exception the flag and
            // the stored handle are left as they were, and the handle is not reset here.
            mIsAuthPassed = false;
        } else {
            Log.e(TAG,
                    "disconnect, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException(
                    "disconnect, Service not bounded.call DeviceManager.open() first and wait for onOpened().");
        }
    }

    /**
     * 回调
     */
    void onReleased() {
        // Does nothing when no listener has been set.
        if (null != mOCSCL) {
            mOCSCL.onReleased();
        }
    }

    void onDisconnected() {
        if (null != mOCSCL) {
            mOCSCL.onDisconnected();
        }
    }

    /**
     * Stores both values even when passed is false, so a failed attempt overwrites the previous
     * handle.
     */
    void onAuthPassed(boolean passed, int serviceHandle) {
        mIsAuthPassed = passed;
        mServiceHandle = serviceHandle;
    }

    /**
     * 判断对服务端的认证是否已经通过
     *
     * @return boolean
     * true：认证通过;false:认证尚未通过
     */
    boolean isAuthPassed() {
        return mIsAuthPassed;
    }
}
