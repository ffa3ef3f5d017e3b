/*
 * Receives binder callbacks from the remote-control service and passes the ones that matter to the
 * RCManager given through setRCManager. Authentication success stores the handle, reports it to
 * the manager right away and then posts handleAuthSuccess. Connection errors, remote errors and
 * disconnects are posted to mHandler as manager calls. Each posted runnable reads mRCManager only
 * when it runs, because the manager can be detached in between, and then logs a warning. Key and
 * play-control responses, release and network congestion are only logged.
 */
package com.evlerio.remotecontroller.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Log;
import com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback;

/**
 * 多屏服务提供的回调对象
 *
 */
public class RCServiceCallback extends IRCServiceCallback.Stub {
	private static final String TAG = "VSC";

	/**
	 * Binder callbacks arrive on binder threads, and this handler moves manager work onto the
	 * Looper of the thread that built this object. When RCManager creates it, that is the same
	 * thread as RCManager's own handler.
	 */
	private Handler mHandler = new Handler();

	private int mServiceHandle = 0;

	private boolean mIsAuthPassed = false;

	private RCManager mRCManager = null;

	public void setRCManager(RCManager rcManager) {
		mRCManager = rcManager;
	}

	/**
	 * 处理认证回应
	 * @param handle 服务句柄
	 * @param ret 响应码
	 */
	@Override
	public void onAuthReqResponse(final int handle, final int ret) throws RemoteException {
		// Result codes: 0 is success, -3 and -4 go to the manager's error handler, and -1, -2 and
		// any other value are only logged.
		String msg = null;

		if (0 == ret) {
			msg = "Authentication Success. Handle: " + handle;
			mServiceHandle = handle;
			mIsAuthPassed = true;

			// update status to auth passed
			if (null == mRCManager) {
				// With no manager attached, the handle and auth flag are still stored, but the
				// method returns before logging msg.
				Exception exception = new Exception("Video Manager is not available - ");

				Log.w(TAG, exception.getMessage() + exception.getStackTrace()[0].toString());

				return;
			}
			else {
				// onAuthPassed runs on the binder thread, so the inherited auth state is updated
				// before the posted handleAuthSuccess tells the listener.
				mRCManager.onAuthPassed(mIsAuthPassed, mServiceHandle);

				// notice authentication success
				mHandler.post(new Runnable() {
					public void run() {
						Log.i(TAG, "handle authentication success");

						if (null == mRCManager) {
							Exception exception = new Exception("Video Manager is not available - ");

							Log.w(TAG, exception.getMessage() + exception.getStackTrace()[0].toString());
						}
						else {
							try {
								mRCManager.handleAuthSuccess();
							} catch (AirkanException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
		else if (-1 == ret) {
			msg = "Authentication Failed. Ret: " + ret;
		}
		else if (-2 == ret) {
			msg = "Authentication init Failed. Ret: " + ret;
		}
		else if (-3 == ret) {
			msg = "Connection Error. Ret: " + ret;
			// invoke error handler
			mHandler.post(new Runnable() {
				public void run() {
					if (null == mRCManager) {
						Exception exception = new Exception("Video Manager is not available - ");

						Log.w(TAG, exception.getMessage() + exception.getStackTrace()[0].toString());
					}
					else {
						// The -3 case passes a fixed text, while the -4 case below also includes
						// the result code.
						mRCManager.error("LocalError: Connection Error");
					}
				}
			});
		}
		else if (-4 == ret) {
			msg = "Can not connect to TV. Ret: " + ret;

			// invoke error handler
			mHandler.post(new Runnable() {
				public void run() {
					if (null == mRCManager) {
						Exception exception = new Exception("Video Manager is not available - ");

						Log.w(TAG, exception.getMessage() + exception.getStackTrace()[0].toString());
					}
					else {
						mRCManager.error("LocalError: Can not connect to TV. Ret: " + ret);
					}
				}
			});
		}
		else {
			msg = "Authentication Failed. Ret: " + ret;
		}

		Log.i(TAG, msg);
	}

	/* (non-Javadoc)
	 * @see com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback#onSendKeyResponse(int, byte, int, java.lang.String)
	 */
	@Override
	public void onSendKeyResponse(int handle, byte code, int result, String msg)
			throws RemoteException {
		Log.d(TAG, "sendkey response, code:" + code 
				+ " result:" + result
				+ " msg:" + msg);
	}

	/* (non-Javadoc)
	 * @see com.evlerio.remotecontroller.phone.aidl.IRCServiceCallback#onPlayControlResponse(int, byte, int, java.lang.String)
	 */
	@Override
	public void onPlayControlResponse(int handle, byte code, int result,
			String msg) throws RemoteException {
		Log.d(TAG, "play control response, code:" + code 
				+ " result:" + result
				+ " msg:" + msg);
	}
		
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		try {
			// A RemoteException from the generated dispatch is printed and the transaction is
			// reported as not handled. A RuntimeException is logged and rethrown, so it still
			// reaches the binder framework.
			return super.onTransact(code, data, reply, flags);
		} catch (RemoteException e) {
			e.printStackTrace();

			return false;
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected remote exception" + e.toString());

			throw e;
		}
	}

	@Override
	public void onDisconnected() throws RemoteException {
		Log.i(TAG, "disConnected");

		// Reaches the listener only through the manager, which decides whether anyone is notified.
		mHandler.post(new Runnable() {
			public void run() {
				if (null == mRCManager) {
					Exception exception = new Exception("Video Manager is not available - ");

					Log.w(TAG, exception.getMessage() + exception.getStackTrace()[0].toString());
				}
				else {
					mRCManager.onDisconnected();
				}
			}
		});
	}

	@Override
	public void onReleased() throws RemoteException {
		Log.i(TAG, "released");
	}

	@Override
	public void onNetworkCongestion() throws RemoteException {
		Log.i(TAG, "network congestion");
	}

	@Override
	public void inform(final String msg) throws RemoteException {
		// The service's message is logged here and passed to the manager with the same
		// "RemoteError: " prefix.
		Log.w(TAG, "RemoteError: " + msg);

		// invoke error handler
		mHandler.post(new Runnable() {
			public void run() {
				if (null == mRCManager) {
					Exception exception = new Exception("Video Manager is not available - ");

					Log.w(TAG, exception.getMessage() + exception.getStackTrace()[0].toString());
				}
				else {
					mRCManager.error("RemoteError: " + msg);
				}
			}
		});
	}
}
