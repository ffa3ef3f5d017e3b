/*
 * Exposes remote-control operations on a service obtained from the device manager. connect
 * registers an RCServiceCallback with the service, checks the device type against RC_TYPE, sets
 * mIsToPlay and then hands off to the inherited connect. When the callback later reports a
 * successful authentication, handleAuthSuccess tells the listener onConnected, but only if a
 * connect set mIsToPlay. sendKey and play check their inputs and the service at once, then post
 * the remote call to mHandler using the inherited mServiceHandle. disconnect removes the callback
 * before the inherited disconnect, and errors and disconnects from the callback reach the listener
 * through error and onDisconnected.
 */
package com.evlerio.remotecontroller.phone.api;

import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.video.EvlerioVideoInfo;
import com.evlerio.airkan.common.video.VideoBasicInfo;
import com.evlerio.remotecontroller.phone.aidl.IRCClientService;

/**
 * 对外提供的API，远程控制管理
 * 
 */
public class RCManager extends ConnectionManager {
	private static final String TAG = "RCManager";

	/**
	 * Handler() with no arguments binds to the Looper of the thread that constructs this manager,
	 * so that thread needs a Looper. The remote calls posted here run after sendKey or play has
	 * returned, so failures from the service are only logged and never reach the caller.
	 */
	private Handler mHandler = new Handler();																				///< 接口调用的是通过该handler抛出
	
	private OnRCEventListener mOnRCEventListener = null;

	/**
	 * connect sets this flag for an RC device. handleAuthSuccess clears it, so each connect yields
	 * at most one onConnected. disconnect also clears it, so an authentication success that
	 * arrives after disconnect tells the listener nothing.
	 */
	private boolean mIsToPlay = false;

	/**
	 * Tells whether mRCCallback is currently registered with the service; registerRCCallback and
	 * removeRCCallback check it, so repeated calls return early.
	 */
	private boolean mIsCallbackRegistered = false;
	private RCServiceCallback mRCCallback = new RCServiceCallback();														///< 实际回调采用的对象
	private InternalListener mInternalListener = new InternalListener();													///< 功能性接口，直接给底层

	private void init() {
		Log.setLevel(android.util.Log.INFO);
	}

	/**
	 * 构造函数
	 * @param clientName 应用名称
	 * @param deviceMgr 服务管理器对象
	 * @param listener 回调接口，连接断开与否时的处理
	 */
	public RCManager(String clientName, DeviceManager deviceMgr, OnRCEventListener listener) {
		super(clientName, deviceMgr);

		mOnRCEventListener = listener;

		// Hands the device manager the internal listener, whose onClosed is then called by the
		// device manager.
		deviceMgr.setInternalListener(mInternalListener);

		init();
	}

	/**
	 * 注册callback
	 * @throws AirkanException
	 */
	private void registerRCCallback() throws AirkanException {
		Log.d(TAG, "registerRCCallback enter");

		if (mIsCallbackRegistered) {
			Log.i(TAG, "already registered");

			return;
		}

		// The flag is set once the service took the callback, so the callback is registered at most
		// once until removeRCCallback clears the flag, and a failed attempt is tried again.
		// The service reports results through this callback, which forwards them to the manager
		// set here. It must be set before the callback is handed to the service.
		mRCCallback.setRCManager(this);

		if (null == mRCDeviceManager) {
			throw new AirkanException("device manager is null");
		}

		// get service
		IRCClientService myService = mRCDeviceManager.getService();
		// register callback to service
		if (null != myService) {
			try {
				Log.i(TAG, "register callback to service");
				myService.registerRCCallback(mRCCallback);
				mIsCallbackRegistered = true;
			} 
			catch (RemoteException e) {
				Log.e(TAG, "register callback to service error" + e.toString());

				throw new AirkanException("register callback to service error" + e.toString());
			}
			catch (Exception e) {
				Log.e(TAG, "register callback to service error" + e.toString());

				throw new AirkanException("register callback to service error" + e.toString());
			}
		}
		else {
			Log.e(TAG, "service is not available yet");

			throw new AirkanException("service is not available yet");
		}
	}
	
	/**
	 * 去掉callback注册
	 * @throws AirkanException
	 */
	private void removeRCCallback() throws AirkanException {
		Log.d(TAG, "removeVideoCallback enter");

		if (false == mIsCallbackRegistered) {
			Log.i(TAG, "callback already removed");

			return;
		}

		// The flag is cleared before the device manager or service is checked, so if removal then
		// throws, later removals return early and the next connect registers again.
		mIsCallbackRegistered = false;

		if (null == mRCDeviceManager) {
			throw new AirkanException("device manager is null");
		}
		
		// get service
		IRCClientService myService = mRCDeviceManager.getService();
		// remove callback from service
		if (null != myService) {
			try {
				Log.i(TAG, "remove callback from service");
				myService.removeRCCallback();
			} 
			catch (RemoteException e) {
				Log.e(TAG, "remove callback from service error" + e.toString());

				throw new AirkanException("remove callback from service error" + e.toString());
			}
			catch (Exception e) {
				Log.e(TAG, "remove callback from service error" + e.toString());

				throw new AirkanException("remove callback from service error" + e.toString());
			}
			
			// The callback is detached only after the service accepted the removal. Runnables it
			// has already posted check the manager when they run, so any still queued find null
			// and only log a warning.
			mRCCallback.setRCManager(null);
		}
		else {
			Log.e(TAG, "service is not available yet");

			throw new AirkanException("service is not available yet");
		}
	}

	/**
	 * 认证成功后处理，通知监听者已连接
	 * @throws AirkanException
	 */
	void handleAuthSuccess() throws AirkanException {
		// The inherited connecting state is cleared on every authentication success, even when no
		// connect is waiting for onConnected.
		mIsConnecting = false;

		if (mIsToPlay) {
			mIsToPlay = false;

			// inform listener on connected
			if (null != mOnRCEventListener) {
				Log.i(TAG, "inform listener on connected");

				mOnRCEventListener.onConnected();
			}
		}
		else {
			return;
		}
	}

	/**
	 * 连接到设备
	 * @see com.evlerio.remotecontroller.phone.api.ConnectionManager#connect(java.lang.String)
	 */
	@Override
	public void connect(String deviceName) throws AirkanException {
		Log.i(TAG, "connect enter");
		
		// The callback is registered before the device is looked up. A failed registration stops
		// connect, but an unknown device or a wrong type throws while the callback stays
		// registered.
		registerRCCallback();

		if (null == mRCDeviceManager) {
			throw new AirkanException("device manager is null");
		}

		String deviceType = mRCDeviceManager.getType(deviceName);
		if (null == deviceType) {
			throw new AirkanException("device not found");
		}

		// check device type
		if (deviceType.equalsIgnoreCase(RC_TYPE)) {
			// Set before the inherited connect so that an authentication success already counts as
			// a pending connect when it arrives.
			mIsToPlay = true;

			Log.i(TAG, "connect airkan device:" + deviceName);
			super.connect(deviceName);
		}
		else {
			throw new AirkanException("device type is not valid");
		}
	}

	/**
	 * 断开连接
	 * @see com.evlerio.remotecontroller.phone.api.ConnectionManager#disconnect()
	 */
	@Override
	public void disconnect() throws AirkanException {
		Log.i(TAG, "disconnect enter");
		
		// If removing the callback throws, for example because the service is gone, mIsToPlay
		// stays set and the inherited disconnect does not run.
		removeRCCallback();

		mIsToPlay = false;

		Log.i(TAG, "disconnect tv");
		super.disconnect();
	}

	/**
	 * 发送键值请求
	 * @param keyEvent 键值对象
	 * @param extra 附加信息
	 */
	public void sendKey(final KeyEvent keyEvent, final String extra) throws AirkanException {
		Log.d(TAG, "sendKey enter");

		if (null == mRCDeviceManager) {
			throw new AirkanException("device manager is null");
		}
		
		if(null == keyEvent) {
			throw new AirkanException("key event can not be null");
		}

		// The service is fetched and its presence checked now, so the caller gets an exception if
		// it is unbound. The runnable then uses this same reference.
		final IRCClientService myService = mRCDeviceManager.getService();
		if (myService != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "to send key - " + (null == keyEvent ? "null" : keyEvent.toString()));
					Log.i(TAG, "to send extra - " + extra);

					try {
						// mServiceHandle is read when the runnable runs, not when sendKey was
						// called, so it takes whatever handle is current at that moment.
						myService.sendKey(mServiceHandle, keyEvent, extra);
					} catch (RemoteException e) {
						Log.e(TAG, "sendKey error" + e.toString());
					}
					catch (Exception e) {
						Log.e(TAG, "sendKey error" + e.toString());
					}
				}
			});
		}
		else {
			Log.e(TAG, "sendKey, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
			throw new AirkanException(
					"sendKey, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
		}
	}

	/**
	 * 播放多屏视频
	 * @param title 标题
	 * @param mediaID 视频id
	 * @param ci 分集id
	 * @param preferedSource 视频源
	 * @param url url播放URL
	 * @throws AirkanException
	 */
	public void play(String title, long mediaID, int ci, int preferedSource, String url) throws AirkanException {
		if (title == null) {
			Log.e(TAG, "title is null");
			throw new AirkanException("title is not valid");
		}

		if (null == mRCDeviceManager) {
			throw new AirkanException("device manager is null");
		}

		// set video info
		final VideoBasicInfo vbi = new VideoBasicInfo();
		vbi.header = "";
		vbi.title = title;
		vbi.position = 0;
		// A null url becomes an empty string, so the parcel always carries a non-null url.
		if (null == url) {
			vbi.url = "";
		}
		else {
			vbi.url = url;
		}
		vbi.deviceName = mRCDeviceManager.getLocalDevicename();

		final EvlerioVideoInfo dvi = new EvlerioVideoInfo();
		dvi.mediaID = mediaID;
		dvi.ci = ci;
		// The cast keeps only the low 8 bits, so a preferedSource of 300 is sent as 44.
		dvi.preferSource = (byte) preferedSource;

		// get service and call the interface
		final IRCClientService myService = mRCDeviceManager.getService();

		if (null != myService) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "To play:" + vbi.title + " url:" + vbi.url + " mediaID:" + dvi.mediaID + " ci:" + dvi.ci + " source:"
							+ dvi.preferSource);

					// The parcel wrappers are built on the handler thread, from the objects the
					// runnable captured.
					ParcelVideoBasicInfo pvbi = new ParcelVideoBasicInfo(vbi);
					ParcelEvlerioVideoInfo pdvi = new ParcelEvlerioVideoInfo(dvi);

					// play
					try {
						myService.play(mServiceHandle, pvbi, pdvi);
					} catch (RemoteException e) {
						Log.e(TAG, "play error" + e.toString());
					}
					catch (Exception e) {
						Log.e(TAG, "play error" + e.toString());
					}
				}
			});
		}
		else {
			Log.e(TAG, "play, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
			throw new AirkanException("play, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
		}

	}

	/**
	 * 错误时处理
	 * @param msg 错误信息
	 */
	void error(String msg) {
		Log.d(TAG, "error enter");

		// With no listener the error message is dropped, and only a log line is written.
		if (null == mOnRCEventListener) {
			Log.e(TAG, "video event listener is not available, ignore");

			return;
		}

		mOnRCEventListener.onError(msg);
	}

	/**
	 * 连接断开后处理
	 */
	@Override
	void onDisconnected() {
		Log.i(TAG, "network disconnected");

		if (null == mOnRCEventListener) {
			Log.e(TAG, "video event listener is not available, ignore");

			return;
		}

		mOnRCEventListener.onDisconnected();
	}

	/************************** Listeners **************************/
	public interface OnRCEventListener extends ConnectionManager.OnConnectionStatusChangeListener {
		/**
		 * 发生错误时的回调函数
		 * @param msg 错误信息
		 */
		void onError(String msg);
	}

	/**
	 * The constructor registers this listener with the device manager; onClosed logs and posts to
	 * mHandler.
	 */
	class InternalListener implements DeviceManager.IInternalListener {
		@Override
		public void onClosed() {
			Log.i(TAG, "InternalListener, to stop http server");

			mHandler.post(new Runnable() {
				public void run() {
				}
			});
		}
	}
}
