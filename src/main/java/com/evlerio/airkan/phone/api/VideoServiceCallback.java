/*
 * Receives video and music playback callbacks from a remote service over Binder and forwards them
 * to the attached VideoManager. The manager is set through setAirkanVideoManager, and each
 * callback checks it for null before using it. Most callbacks post their work to mHandler, so
 * manager calls run on the thread that built the Handler. onPlayControlResponse, reverseReq and
 * the onAuthPassed call instead run directly on the calling Binder thread. On successful
 * authentication the service handle and pass flag are stored here and then handed to the manager.
 */
package com.evlerio.airkan.phone.api;

import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanDef;
import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Constant;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;

public class VideoServiceCallback extends IVideoServiceCallback.Stub {
	private static final String TAG = "VSC";
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this callback; that thread must have a Looper or construction throws.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set only when authentication succeeds with result 0; otherwise it stays 0.
	 */
	private int mServiceHandle = 0;
    private boolean mIsAuthPassed = false;
	private VideoManager mVideoManager = null;
	
	/**
	 * Must be called before callbacks arrive; until then every posted callback logs a warning and
	 * drops its event, and reverseReq does nothing.
	 */
	public void setAirkanVideoManager(VideoManager avm) {
		mVideoManager = avm;
	}

	/**
	 * Maps the result code: 0 is success, -1 and -2 are authentication failures, -3 is a
	 * connection error, -4 means the TV is unreachable, and any other value is logged as a
	 * failure. Only 0, -3 and -4 reach the manager; the rest are only logged.
	 */
	@Override
	public void onAuthReqResponse(int handle, int result) throws RemoteException {
		String text = null;
		if (0 == result) {
			text = "Authentication Success. Handle: " + handle;
			// The handle and flag are stored before the null check, so they are kept even when no
			// manager is attached.
			mServiceHandle = handle;
			mIsAuthPassed = true;
            if(null == mVideoManager) {
                // The first stack frame of a freshly made exception is the current method, so the
                // warning records which callback found the manager missing.
                Exception ex = new Exception("Video Manager is not available - ");
                Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
                // Returning here also skips the summary log at the end of the method.
                return;
            }
			// Called synchronously on the Binder thread before handleAuthSuccess is posted, so the
			// manager always receives the pass flag and handle before the success handling runs.
			mVideoManager.onAuthPassed(mIsAuthPassed, mServiceHandle);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG,"handle authentication success");
					// Checked again because the manager field can change between posting and
					// running.
					if (null == mVideoManager) {
						Exception ex = new Exception("Video Manager is not available - ");
						Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
						return;
					}
					
					try {
						mVideoManager.handleAuthSuccess();
					} catch (AirkanException e) {
						e.printStackTrace();
					}
				}
				
			});
		} else if (-1 == result) {
			text = "Authentication Failed. Ret: " + result;
		} else if (-2 == result) {
			text = "Authentication init Failed. Ret: " + result;
		} else if (-3 == result) {
			text = "Connection Error. Ret: " + result;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (null == mVideoManager) {
						Exception ex = new Exception("Video Manager is not available - ");
						Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
						return;
					}
					mVideoManager.error("LocalError: Connection Error");
				}
				
			});
		} else if (-4 == result) {
			text = "Can not connect to TV. Ret: " + result;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (null == mVideoManager) {
						Exception ex = new Exception("Video Manager is not available - ");
						Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
						return;
					}
					// result is captured from the enclosing call; for example -4 yields
					// "LocalError: Can not connect to TV. Ret: -4".
					mVideoManager.error("LocalError: Can not connect to TV. Ret: " + result);
				}
				
			});
		} else {
			text = "Authentication Failed. Ret: " + result;
		}
		
		Log.i(TAG,text);
	}
	
	/**
	 * Runs on the Binder thread, not through mHandler. Only play and music-play responses reach
	 * the manager: success calls onPlayToSuccess, and any other result reports an error carrying
	 * the remote message. Other codes are only logged.
	 */
	@Override
	public void onPlayControlResponse(int handle, byte code, int result, String message) throws RemoteException {
		Log.d(TAG,"code:" + code + " result:" + result + " msg:" + message);
		
		if (null == mVideoManager) {
			Exception ex = new Exception("Video Manager is not available - ");
			Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
			return;
		}
		
		// play-to requests
		if (AirkanDef.PLAYCTRL_CODE_PLAY == code ||
				AirkanDef.PLAYCTRL_CODE_MUSIC_PLAY == code) {
			if (AirkanDef.PLAYCTRL_RES_SUCCESS == result) {
				Log.d(TAG,"to inform play success");
				mVideoManager.onPlayToSuccess();
			} else {
				Log.d(TAG,"RemoteError: playTo TV failed. " + message);
				mVideoManager.error("RemoteError: playTo TV failed. " + message);
			}
		}
	}

	@Override
	public void onQueryResult(int handle, final ParcelQueryData queryData) throws RemoteException {
		Log.d(TAG,"queryResult");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (null == mVideoManager) {
					Exception ex = new Exception("Video Manager is not available - ");
					Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
					return;
				}
				
				// msg is overwritten for each present field and is used only for logging.
				String msg = " ";
				// Each query flag equal to 1 marks its value as present; several can be set
				// together, so one result can update duration, position, play status, resolution
				// and volume in that order.
				if (1 == queryData.querylen) {
					mVideoManager.updateDuration(queryData.playlength);
					msg = "duartion:" + queryData.playlength;
					Log.d(TAG,msg);
				}
				
				if (1 == queryData.querypos) {
					mVideoManager.updatePosition(queryData.position);
					msg = "pos:" + queryData.position;
					Log.d(TAG,msg);
				}
				
				if (1 == queryData.queryplaystatus) {
					mVideoManager.playStatusChange(queryData.playing, queryData.pausing);
					msg = " playing:" + queryData.playing + " pausing:" + queryData.pausing;
					Log.d(TAG,msg);
				}
				
				if (1 == queryData.queryresolution) {
					mVideoManager.updateResolution(queryData.resolution);
					msg = " resolution:" + queryData.resolution;
					Log.d(TAG,msg);
				}
				
				if (1 == queryData.queryvolume) {
					mVideoManager.updateVolume(queryData.volume);
					msg = " volume:" + queryData.volume;
					Log.d(TAG,msg);
				}
				
				// Media id, ci and source are only logged, never passed to the manager.
				if (1 == queryData.querymediaid) {
					msg = " mediaid:" + queryData.mediaid;
					Log.d(TAG,msg);
				}
				
				if (1 == queryData.queryci) {
					msg = " ci:" + queryData.ci;
					Log.d(TAG,msg);
				}
				
				if (1 == queryData.querysource) {
					msg = " source:" + queryData.playsource;
					Log.d(TAG,msg);
				}
			}
			
		});
	}
	

	/**
	 * A RemoteException from the stub's dispatch is printed and the call returns false, reporting
	 * the transaction as not handled; a RuntimeException is logged and rethrown so Binder still
	 * sees it.
	 */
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
	
	

    @Override
    public void onDisconnected() throws RemoteException {
        Log.i(TAG,"disConnected");
        // Disconnect and release are both forwarded through the Handler, so the manager sees them
        // in the order they were posted.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (null == mVideoManager) {
                    Exception ex = new Exception("Video Manager is not available - ");
                    Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
                    return;
                }
                
                mVideoManager.onDisconnected();
            }
            
        });
    }

    @Override
    public void onReleased() throws RemoteException {
        Log.i(TAG,"released");
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (null == mVideoManager) {
                    Exception ex = new Exception("Video Manager is not available - ");
                    Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
                    return;
                }
                
                mVideoManager.onReleased();
            }          
        });
    }

    @Override
    public void onNetworkCongestion() throws RemoteException {
        Log.i(TAG,"network congestion");
        // Congestion is handled by closing the manager's HTTP session on the Handler thread; an
        // AirkanException there is printed and otherwise ignored.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (null == mVideoManager) {
                    Exception ex = new Exception("Video Manager is not available - ");
                    Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
                    return;
                }
                
                try {
					mVideoManager.closeHttpSession();
				} catch (AirkanException e) {
					e.printStackTrace();
				}
            }          
        });
        
    }

	/**
	 * The message is logged at once on the Binder thread, then reported to the manager later with
	 * the same RemoteError prefix.
	 */
	@Override
	public void inform(final String message) throws RemoteException {
		Log.w(TAG,"RemoteError: " + message);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (null == mVideoManager) {
					Exception ex = new Exception("Video Manager is not available - ");
					Log.w(TAG, ex.getMessage() + ex.getStackTrace()[0].toString());
					return;
				}

				mVideoManager.error("RemoteError: " + message);
			}
		});
	}
	
	/**
	 * Runs directly on the Binder thread. It acts only when the attached manager is a
	 * MusicManager; with any other manager or none, the request is ignored. It returns 1 for every
	 * control code, including unknown ones.
	 */
	public int reverseReq(ParcelReverseRequest request) throws RemoteException{
	  switch(request.musicControl){
	    // Plain NEXT and MANUAL_NEXT both pass the manually-stopped flag; only the AUTO variants
	    // pass the auto-stopped flag. The PREVIOUS codes follow the same split through
	    // requestLastMediaItem.
	    case Constant.MUSIC_REVERSE_NEXT:
	      Log.d(TAG, "enter reverseReq, NEXT");
	      if(mVideoManager instanceof MusicManager){
	        ((MusicManager)mVideoManager).requestNextMediaItem(Constant.MUSIC_REVERSE_FLAG_MANUALSTOPPED);
	      }
	      break;
	    case Constant.MUSIC_REVERSE_PREVIOUS:
	      Log.d(TAG, "enter reverseReq, PREVIOUS");
	      if(mVideoManager instanceof MusicManager){
	        ((MusicManager)mVideoManager).requestLastMediaItem(Constant.MUSIC_REVERSE_FLAG_MANUALSTOPPED);
	      }
	      break;
	    case Constant.MUSIC_REVERSE_AUTO_NEXT:
	      Log.d(TAG, "enter reverseReq, NEXT");
	      if(mVideoManager instanceof MusicManager){
	        ((MusicManager)mVideoManager).requestNextMediaItem(Constant.MUSIC_REVERSE_FLAG_AUTOSTOPPED);
	      }
	      break;
	    case Constant.MUSIC_REVERSE_MANUAL_NEXT:
	      Log.d(TAG, "enter reverseReq, NEXT");
	      if(mVideoManager instanceof MusicManager){
	        ((MusicManager)mVideoManager).requestNextMediaItem(Constant.MUSIC_REVERSE_FLAG_MANUALSTOPPED);
	      }
	      break;
	    case Constant.MUSIC_REVERSE_AUTO_PREVIOUS:
	      Log.d(TAG, "enter reverseReq, PREVIOUS");
	      if(mVideoManager instanceof MusicManager){
	        ((MusicManager)mVideoManager).requestLastMediaItem(Constant.MUSIC_REVERSE_FLAG_AUTOSTOPPED);
	      }
	      break;
	    case Constant.MUSIC_REVERSE_MANUAL_PREVIOUS:
	      Log.d(TAG, "enter reverseReq, PREVIOUS");
	      if(mVideoManager instanceof MusicManager){
	        ((MusicManager)mVideoManager).requestLastMediaItem(Constant.MUSIC_REVERSE_FLAG_MANUALSTOPPED);
	      }
	      break;
	    // Unknown codes are logged and still reach the same return value.
	    default:
	      Log.e(TAG, "Invalid music control code!");  
	  }
	  
	  return 1;
	}
}
