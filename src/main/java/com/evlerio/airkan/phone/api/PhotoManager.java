/*
 * Drives a photo-showing session from the phone to a remote box over two links. The control link
 * is IAirkanClientService, whose IPhotoServiceCallback reports authentication, offers, show
 * responses, queries and pulls. The data link is a bound IPhotoSendService that moves image bytes
 * and reports send results. connect starts both links. Once both are up, a photo request goes out
 * and an offer timer starts, and the offer triggers a slideshow-type query. A photo is addressed
 * by a handle, which is its position in filelist plus the current offset. After a manual show,
 * neighbouring handles are checked on the box one at a time and pre-sent. In slideshow mode,
 * handles the box pulls are sent one after another as each send result arrives. Release and
 * errorProcess tear both links down.
 */
package com.evlerio.airkan.phone.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.ExifInterface;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.evlerio.airkan.common.AirkanDef;
import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Constant;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.photo.MediaFile;
import com.evlerio.airkan.photo.SendoutFileInfo;
import com.evlerio.airkan.photosend.aidl.IPhotoSendService;
import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoManager extends ConnectionManager{
	private String TAG = "PhotoManager";
	/**
	 * buildBufferList loops i from 1 up to this value minus one, so a value of 3 queues at most
	 * two neighbours on each side: index±1 and index±2.
	 */
	private static int Max_Presend_Offset = 3;
	
	private Handler objHandler = new Handler();
	/**
	 * Handle the control service returns in onAuthReqResponse; every IAirkanClientService photo
	 * call passes it back.
	 */
	private static int serviceHandle = 0;

	/**
	 * Defaults that DataConnect replaces with the screen size parsed from the device text; they
	 * are passed to startPhotoSend and to the listener's image callbacks.
	 */
	private int remoteW = 1920;
	private int remoteH = 1080;
	/**
	 * Replaced in DataConnect by the IP of the connected device before the data link starts.
	 */
	private String dataip = "10.1.1.104";
	private int tcpport = Constant.PHOTO_TCP_PORT;

	/**
	 * True only while the control link (linkConnected, set on successful auth) and the data link
	 * (dataConnected, set by the send service) are both up; binder callback threads write these,
	 * hence volatile.
	 */
	private volatile boolean mIsConnected = false;
	private volatile boolean dataConnected = false;
	private volatile boolean linkConnected = false;
	private OnPhotoEventListener photoListener;
	
	/**
	 * Filled by queryResult with the slideshow types the box reports.
	 */
	private ArrayList<ParcelSliderType> slidershowtypelist = null;

	/**
	 * Photos known to this session. Each entry's handle is its position in the list when it was
	 * added, so handle minus mCurrentIndexOffset is used directly as a list index.
	 */
	private ArrayList<SendoutFileInfo> filelist = new ArrayList<SendoutFileInfo>();
	/**
	 * Handle, offset included, of the photo last requested through showPhoto; syncRemoteView,
	 * postShowPhoto, buildBufferList and sendFirstImage all read it.
	 */
	private int index = 0;

	private boolean sliderShow = false;
	
	/**
	 * Milliseconds per poll; the wait loops poll up to 30 times, about 3 seconds.
	 */
	private int sleepInterval = 100;
	
	InternalListener internalListener = new InternalListener();
	
	/**
	 * Both timeouts are 10 seconds.
	 */
	private int CONNECT_RSP_TIMER = 10000;
	private int OFFER_TIMER = 10000;
	private Timer mConnectTimer;
	private ConnectTimerTask mConnectTimerTask;
	private Timer mOfferTimer;
	private OfferTimerTask mOfferTimerTask;
	/**
	 * Handle asked to be shown but not yet confirmed by a show response; -1 means none is pending,
	 * which lets pre-send checks continue.
	 */
	public volatile static int waitingShowHandle = -1;
	/**
	 * Handle of the transfer in progress; the send methods return early when asked for this same
	 * handle, and a non-slideshow send result resets it to -1.
	 */
	private volatile int sendingHandle = -1;
	/**
	 * Handle named by the latest send result; ShownImageNotExist compares it with
	 * waitingShowHandle to choose between re-showing and resending.
	 */
	private volatile int lastSentHandle = -1;
	
	/**
	 * Neighbour handles queued for pre-sending; only the head is checked with the box at any time.
	 */
	public static ArrayList<Integer> bufferHandleList = new ArrayList<Integer>();
	/**
	 * Entries the box pulled during a slideshow; the head is the one being sent.
	 */
	public static ArrayList<SendoutFileInfo> list4Pull = new ArrayList<SendoutFileInfo>();

	private IPhotoSendService mPhotoSendService = null;
	private boolean mIsPhotoSendServiceBoundSuccess = false;
	private boolean mIsPhotoSendBindCallSuccess = false;
	private Context mContext = null;
	
	private boolean isSwitched2Video = false;
	
	/**
	 * Set by a local Release so that the resulting disconnect does not report a connect failure
	 * (0) through setConnStatus; setConnStatus clears it again.
	 */
	private volatile boolean mReleaseFromLoc = false;
	
	/**
	 * While true, showPhoto works before both links are up, and postShowPhoto sends the image
	 * directly instead of asking the box to show a handle.
	 */
	private boolean mIsFirstPhoto = true;
	private boolean mQuerySlideShowType = false;
	
	private DeviceManager mDeviceManager = null;
	
	private String mFirstFileName = null;
	
	/**
	 * Set in postConnect after super.connect; onAuthReqResponse acts on a result only while it is
	 * set and clears it.
	 */
	private boolean mIs2Connect = false;
	/**
	 * Makes postrequest and startOfferTimer run once per connect, from whichever link callback
	 * first finds both links up.
	 */
	private volatile boolean mRequestWasSent = false;
	
	
	/**
	 * Reassembly buffer for a photo arriving in 256 KiB blocks; SaveMultiBlockDataInfo allocates
	 * it and sets the block count and file name.
	 */
	private byte[] mImageData = null;
	private int mBlockCounts = 0;
	private String mFileName = null;
	
	// Handle offsets, switched whenever a list from another folder is added
	private static int INDEX_OFFSET_A = 0;
	private static int INDEX_OFFSET_B = 30000;
	/**
	 * Added to list positions to form handles sent to the box and subtracted when mapping back.
	 * For example, position 4 with offset 30000 gives handle 30004.
	 */
	private int mCurrentIndexOffset = INDEX_OFFSET_A;
	
	/**
	 * False after connect and Release; postSendResult sets it 200 ms after a send result, and
	 * showType refuses a slideshow until then.
	 */
	private boolean mCanSlideShow = false;
	/**
	 * A photo of the folder in use; addList compares against it to detect that a list from another
	 * folder was added.
	 */
	private String mCurrentFolderPhoto = "";
	
    /**
     * Constructor
     */
    public PhotoManager(Context context, String appName, DeviceManager deviceManager, OnPhotoEventListener listener) {
    	super(appName, deviceManager);
    	
		Log.setLevel(android.util.Log.INFO);
		photoListener = listener;
		// Uses mAirkanDeviceManager from the superclass; if the client service is not available
		// yet this only logs, and postConnect registers again.
		registerCallback();
		
    	if( null != deviceManager ) {
    		deviceManager.setInternalListenerPhoto(internalListener);
    		mDeviceManager = deviceManager;
    	}
		
		mIsConnected = false;
		linkConnected = false;
		dataConnected = false;
		mIsFirstPhoto = true;
		mIs2Connect = false;
		
		// Must be assigned before bindPhotoSendService below, which calls bindService on it.
		this.mContext = context;
		
		mBlockCounts = 0;
		mImageData = null;
		mFileName = null;
		
		bindPhotoSendService();
    }
    
	/**
	 * Starts a new session: resets per-session flags, then postConnect waits for any old link to
	 * drop, arms the response timer and opens both links. The first file is shown once the data
	 * link is started.
	 */
	public void connect(String servicename, String firstFile) throws AirkanException {
		Log.i(TAG, "New connect coming, mIsConnected: " + mIsConnected);
		mFirstFileName = firstFile;
		mCurrentFolderPhoto = firstFile;
		mCanSlideShow = false;
		
		// When this flag is set, connect reports success (1) at once and clears the flag without
		// opening any link.
		if( isSwitched2Video ) {
			isSwitched2Video = false;
			photoListener.onConnectResponse(1);
			return;
		}
		
		mIsFirstPhoto = true;
		mQuerySlideShowType = true;
		mReleaseFromLoc = false;
		lastSentHandle = -1;
		mRequestWasSent = false;
		
		// Device-not-found and wrong-type errors are only printed here. The connect response timer
		// is already armed, so after 10 s it reports -4 and then runs errorProcess(-8).
		try {
			postConnect(servicename);
		} catch (AirkanException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns -1 when a slideshow is asked for before mCanSlideShow is set, otherwise 0;
	 * postPhotoShow runs only after the superclass has marked authentication passed.
	 */
	public int showType(boolean isSlideshow, int slideshowType) {
		if( isSlideshow ) {
			Log.e(TAG, "call to slide show");
		}
		if( !mCanSlideShow && isSlideshow ) {
			Log.e(TAG, "can't slide yet");
			return -1;
		}
		// Sends on every slideshow request, but in manual mode only when the mode changes from
		// slideshow.
		if( sliderShow != isSlideshow || isSlideshow ) {
			sliderShow = isSlideshow;
			if( mIsAuthPassed )
				postPhotoShow(slideshowType);
		}
		return 0;
	}
	
	/**
	 * Appends existing media files with handles continuing from the list size. For example, with 5
	 * entries, adding three valid files gives handles 5, 6 and 7; a file that addFile rejects uses
	 * no handle.
	 */
	public int addList(ArrayList<String> files) {
		int size = files.size();
		short handle = 0;
		synchronized (filelist) {
			if( filelist.size() > 0 )
				handle = (short) filelist.size();
			for( int i=0; i<size; i++ ) {
				SendoutFileInfo sfi = addFile(files.get(i), handle);
				if( null != sfi ) {
					handle++;
					filelist.add(sfi);
				}
			}
		}
		
		// If the current folder photo is not in the list, a new folder is assumed: the first entry
		// becomes the folder photo and the offset flips between 0 and 30000, so new handles fall
		// in the other range.
		if( !isFileInList(mCurrentFolderPhoto) ) {
			if( 0 < filelist.size() )
				mCurrentFolderPhoto = filelist.get(0).filename;
			if( mCurrentIndexOffset == INDEX_OFFSET_A )
				mCurrentIndexOffset = INDEX_OFFSET_B;
			else
				mCurrentIndexOffset = INDEX_OFFSET_A;
		}
				
		return 0;
	}
	
	/**
	 * Returns -2 for a missing or non-media file, -3 for a null name (new File(null) throws
	 * NullPointerException), -1 when neither connected nor on the first photo, and 0 after posting
	 * the show.
	 */
	public int showPhoto(String filename, boolean isChanged) {
		try {
			File f = new File(filename);
			if( !f.exists() ) {
				Log.d(TAG, "in showPhoto, file not exist :"+filename);				
				return -2;
			}
		} catch(NullPointerException e) {
			Log.e(TAG, " show photo file name is null");
			e.printStackTrace();
			return -3;
		}
		
		// On the first photo this runs before both links are up, because DataConnect calls it
		// right after starting the data link.
		if( mIsConnected | mIsFirstPhoto ) {
			Log.d(TAG, "in showPhoto, show file: "+filename);			
			// findFileInList also appends a file not yet listed and refreshes the change flags of
			// one that is.
			index = findFileInList(filename);
			if( -1 == index ) {
				Log.d(TAG, "in showPhoto, not a media file :"+filename);
				return -2;
			}
			// Adjust the index firstly.
			index = index + mCurrentIndexOffset;
			// Asks the box to drop its stored copy of this handle before the photo is shown again.
			if( isChanged )
				postCleanFile(index);
			postShowPhoto();
			return 0;
		}
		else {
			// Reached only when both flags are false.
			if( !mIsConnected ) {
				Log.d(TAG, "in showPhoto, data link not connected");
				return -1;
			}
			else
				return 0;
		}
	}

	/**
	 * Clears the local list and asks the box to clean all stored photos (photoClean with true and
	 * handle 0).
	 */
	public int cleanList() {
		sliderShow = false;
		synchronized(filelist) {
			filelist.clear();
		}
		
		postCleanList();
		return 0;
	}

	/**
	 * Returns 1 when both links are already down and 0 otherwise. Teardown order is: timers, file
	 * list, data link stop, photoClose on the control link, then callback removal, which also
	 * clears linkConnected.
	 */
	public int Release(boolean isSwitch2Video) {
		Log.i(TAG, "Release from APP");
		isSwitch2Video = false;
		mCanSlideShow = false;
		cancelConnectRspTimer("released");
		cancelOfferTimer("released");
		
		if( !linkConnected && !dataConnected ) {
			Log.i(TAG, "already released");
			return 1;
		}

		if( isSwitch2Video ) {
			this.isSwitched2Video = isSwitch2Video;
			return 0;
		}
		
		// Set before teardown so the data link's onConnected(false) does not reach the listener as
		// onConnectResponse(0).
		mReleaseFromLoc = true;
		
		synchronized(filelist) {
			filelist.clear();
		}
		
		DataDisConnect();
		
		Log.d(TAG, "to close");
		photoClose();
		
		removeCallback();
		
		return 0;
	}
	
	/**
	 * Returns null for a missing file or a type MediaFile does not recognise. The format is tested
	 * in order: XMFSBS, video, image, with GIF overriding plain image.
	 */
	private SendoutFileInfo addFile(String filename, short handle) {
		File f = new File(filename);
		if( !f.exists() )
			return null;

		SendoutFileInfo sfi = new SendoutFileInfo();
	    sfi.filename = filename;
		sfi.handle = handle;
		sfi.lastModifiedTime = f.lastModified();
		sfi.changed = false;
        if (MediaFile.isXMFSBSFileType(filename)) {
            sfi.format = Constant.FORMAT_XMFSBS;
        }
	    	
	    else if(MediaFile.isVideoFileType(filename)){
	    	sfi.format = Constant.FORMAT_Video;
	    } else if (MediaFile.isImageFileType(filename)) {
	    	sfi.format = Constant.FORMAT_Image;
	    	if (MediaFile.isGIF(filename)) {
		    	sfi.format = Constant.FORMAT_GIF;
			}
	    } else {
	    	return null;
	    }
	    
	    return sfi;
	}
	
	/**
	 * Does nothing until both links are up. Float values are truncated by the int casts, e.g.
	 * 960.7 becomes 960, and are sent with the handle in index.
	 */
	public void syncRemoteView(float centerPointX, float centerPointY, float screenWidth, float screenHeight,
			float picWidth, float picHeight, float viewScale){
		if (!mIsConnected) {
			return;
		}
		try {
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (null != myService) {
				
				int[] sizeparam = new int[6];
				sizeparam[0] = (int) centerPointX;
				sizeparam[1] = (int) centerPointY;
				sizeparam[2] = (int) screenWidth;
				sizeparam[3] = (int) screenHeight;
				sizeparam[4] = (int) picWidth;
				sizeparam[5] = (int) picHeight;
				

				int ret = myService.photoViewSync(serviceHandle, index, sizeparam, viewScale);
				if (0==ret) {
					Log.d(TAG, "Sync remote view by reset success");
				} else {
					Log.d(TAG, "Sync remote view by reset failed!");
				}
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e(TAG,"SyncRemoteViewByReset error: " + e.toString());
		}
	}

	/**
	 * Callbacks from the photo send service, i.e. the data link; they arrive on binder threads.
	 */
	private IPhotoSendServiceCallback mPhotoSendServiceCallback =  
			new IPhotoSendServiceCallback.Stub() {

		@Override
		public void onSendResult(boolean success, int handle) {
			Log.d(TAG, "send result, for image Handle: "+ handle);
			postSendResult(success, handle);
		}

		@Override
		public void onConnected(boolean connected) {
			Log.d(TAG, "onConnected of data link: " + connected);
			
			dataConnected = connected;
			boolean isConnected = false;
			if( linkConnected && dataConnected ) {
				isConnected = true;
			}
			else if( !dataConnected ) {
				isConnected = false;
			}
			else { // dataConnect is true, and linkConnected is false;
				int count = 0;
				while( !linkConnected) {
					count++;
					if( count >= 30 ) { // 3 seconds at most
						Log.e(TAG, "Timeout for control link connecte");
						return;
					}
					try {
						Thread.sleep(sleepInterval);
					} catch(Exception ex) {
						Log.e(TAG, ex.toString());
					}
				}
				isConnected = true;
			}
			if( isConnected != mIsConnected ) {
				mIsConnected = isConnected;
				
				if( mIsConnected && !mRequestWasSent ) {
					mRequestWasSent = true;
					postrequest();
					startOfferTimer();
				}
				setConnStatus(mIsConnected);
			}
			Log.i(TAG, "mIsConnected in onConnected: "+mIsConnected);
		}

		@Override
		public void onServiceClosed() {
			Log.d(TAG, "onServiceClosed from photo send service");
		}

		@Override
		public void onError(int error) throws RemoteException {
			Log.e(TAG, "received error report: "+error);
			errorProcess(error);
		}

		@Override
		public int savePhotoData(byte[] photoData, int handle, String absFileName)
				throws RemoteException {
			// A photo sent in one piece goes straight to the listener with the remote screen size.
			postSavePhotoData(absFileName, photoData);
			return 0;
		}

		@Override
		public int savePhotoDataM(byte[] photoData, int order, int length) throws RemoteException {
			Log.d(TAG, "receive one multi blocks photo: "+order);

			if( null == mImageData || null == photoData || order < 0 || length < 0
					|| length > photoData.length
					|| (long) order*256*1024 + length > mImageData.length ) {
				Log.e(TAG, "photo block out of range: "+order+" length: "+length);
				return -1;
			}

			System.arraycopy(photoData, 0, mImageData, order*256*1024, length);
			
			// Completion is detected by the arrival of the block whose order is mBlockCounts-1,
			// not by counting the blocks received.
			if( mBlockCounts == order+1 ) {
				postSavePhotoData(mFileName, mImageData);
				Log.d(TAG, "receive one multi blocks photo");
			}
			return 0;
		}

		@Override
		public void SaveMultiBlockDataInfo(String fileName, int blocks, int size, int length) throws RemoteException {
			mFileName = fileName;
			mImageData = new byte[length];
			mBlockCounts = blocks;
		}
				
	};

	/**
	 * On connect, wraps the binder and registers the data-link callback; on disconnect, removes
	 * the callback and drops the reference.
	 */
	private ServiceConnection mPhotoSendServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName className,	IBinder service) {
			mPhotoSendService = IPhotoSendService.Stub.asInterface(service);
			mIsPhotoSendServiceBoundSuccess = true;
			registerPhotoSendServiceCallback();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "photo send service disconnected");
			removePhotoSendServiceCallback();
			mIsPhotoSendServiceBoundSuccess = false;
			mPhotoSendService = null;
		}			
	};
	
	/**
	 * Callbacks from the control service for the photo channel, on binder threads.
	 */
	private IPhotoServiceCallback mCallback = new IPhotoServiceCallback.Stub() {

		@Override
		public void onAuthReqResponse(int handle, int ret) throws RemoteException {
			if( isSwitched2Video ) {
				serviceHandle = handle;
				return;
			}
			else if( !mIs2Connect ) {
				serviceHandle = handle;
				Log.d(TAG, "request is not from photo");
				return;
			}

			// Cleared at once so a later auth response is ignored; linkConnected becomes true only
			// when ret is 0.
			mIs2Connect = false;
			linkConnected = false;
			
			String str = "Authentication Failed. Ret: ";
			if( 0 == ret ) {
				str = "Authentication Success. Handle: " + handle + "ret: ";
				PhotoManager.serviceHandle = handle;
				onAuthPassed(true, serviceHandle);
				
				linkConnected = true;
			}				
			else if( -1 == ret )
				str = "Authentication Failed. Ret: ";
			else if( -2 == ret )
				str = "Authentication init Failed. Ret: ";
			else if( -3 == ret )
				str = "Connection Failed. Ret: ";
			else
				str = "Authentication Failed. Ret: ";
			
			Log.i(TAG, str+ret);
			
			boolean isConnected = false;
			
			if( linkConnected && dataConnected ) {
				isConnected = true;
			}
			else if( !linkConnected ) {
				isConnected = false;
			}
			else { // dataConnect is false, and linkConnected is true;
				// Waits up to about 3 seconds for the data link; on timeout it returns without
				// sending the request or updating the status.
				int count = 0;
				while( !dataConnected) {
					count++;
					if( count >= 30 ) { // 3 seconds at most
						Log.e(TAG, "Timeout for data link connecte");
						return;
					}
					try {
						Thread.sleep(sleepInterval);
					} catch(Exception ex) {
						Log.e(TAG, ex.toString());
					}
				}
				isConnected = true;
			}
			
		    // Reaching here with linkConnected true means dataConnected is also true, since the
		    // wait above either saw it or returned.
		    if( linkConnected && !mRequestWasSent ) {
		    	mRequestWasSent = true;		    	
				postrequest();
				startOfferTimer();
		    }
			
			if( isConnected != mIsConnected ) {
				mIsConnected = isConnected;
				setConnStatus(mIsConnected);
			}

		}

		@Override
		public void onPhotoOffer(int handle, ParcelOfferData offerData) throws RemoteException {
			cancelOfferTimer("offer received");
			postquery(true, false, false, (short)0);
		}

		@Override
		public void onPhotoControlResponse(int handle, byte type, int ret, String msg) throws RemoteException {
			Log.d(TAG, "response handle:"+handle+"code: "+type+" result:"+ret+" msg:"+msg);
			// In manual mode a successful show clears the pending handle and starts checking the
			// first buffered neighbour; a no-file result leads ShownImageNotExist to re-show or
			// resend.
			if( AirkanDef.PHOTOCTRL_CODE_SHOW == type ) {
				if( AirkanDef.PHOTOCTRL_RES_SUCCESS == ret ) {
					if( !sliderShow ) {// if sliderShow, then this response is for query transmission
						waitingShowHandle = -1; // clear it after showed a photo, to receive new upload;
						queryNextBufferImage();
					}
				}
				else if( AirkanDef.PHOTOCTRL_RES_NO_FILE == ret ) {
					ShownImageNotExist();
				}
				// Reset after each show response, so ShownImageNotExist above is the only reader
				// of the value set by the last send result.
				lastSentHandle = -1;
			}
			
		}

		@Override
		public void onPhotoQueryResult(int handle, ParcelPhotoQueryData data, ParcelSliderType[] sliderShowType) throws RemoteException {
			Log.d(TAG, "query handle:"+data.showinghandle+" checking handle:"+data.checkinghandle+" status:"+data.status);
			
			queryResult(data, sliderShowType);
		}

		@Override
		public void onPhotoPull(int[] list) throws RemoteException {
			send4Pull(list);
		}

        @Override
        public void onDisconnected() throws RemoteException {
			Log.i(TAG, "disConnected, mReleaseFromLoc: "+mReleaseFromLoc);
			Release(false);
			photoListener.onDisconnected();
        }

        @Override
        public void onReleased() throws RemoteException {
			Log.i(TAG, "released from box side");   
			Release(false);
			photoListener.onReleased();
        }		
	};
	
	/**
	 * When the device manager reports closing, unbinds the photo send service.
	 */
	class InternalListener implements DeviceManager.IInternalListener {

		@Override
		public void onClosed() {
			Log.d(TAG, "in onClosed from device Mangager");
			unbindPhotoSendService();
		}
		
	}

	/**
	 * Registers mCallback with the client service; failures are only logged, so the photo
	 * callbacks stay silent until a later registration succeeds.
	 */
	void registerCallback(){
		try {
			Log.d(TAG, "registerCallback");
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (null != myService) {
				myService.registerPhotoCallback(mCallback);
				Log.d(TAG, "register callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e(TAG, "register callback error. " + e.toString());
			e.printStackTrace();
		}
	}
	
	private void removeCallback(){
		try {
			Log.d(TAG, "removeCallback");
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (null != myService) {
				myService.removePhotoCallback();
				Log.d(TAG, "remove callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e(TAG,"Remove callback error. " + e.toString());
			e.printStackTrace();
		}
		// Cleared even when removal failed, so Release leaves the control link marked down.
		linkConnected=false;
	}
	
	void registerPhotoSendServiceCallback(){
		try {
			Log.d(TAG, "registerPhotoSendServiceCallback");
			if (null != mPhotoSendService ) {
				mPhotoSendService.registerCallback(mPhotoSendServiceCallback);
				Log.d(TAG, "register photo send callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e(TAG, "register photo send callback error. " + e.toString());
			e.printStackTrace();
		}
	}
	
	private void removePhotoSendServiceCallback(){
		try {
			Log.d(TAG, "removePhotoSendServiceCallback");
			if (null != mPhotoSendService) {
				mPhotoSendService.removeCallback();
				Log.d(TAG, "remove photo send callback done.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e(TAG,"Remove callback error. " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds by action string unless onServiceConnected already ran. mIsPhotoSendBindCallSuccess
	 * records what bindService returned, while mIsPhotoSendServiceBoundSuccess records the later
	 * connection.
	 */
	private void bindPhotoSendService() {
		Log.d(TAG, "enter bindPhotoSendService");
		
		if(!mIsPhotoSendServiceBoundSuccess){
			mIsPhotoSendBindCallSuccess = mContext.bindService(new Intent(
					"evlerio.airkan.photosend.aidl.IPhotoSendService"), 
					mPhotoSendServiceConnection, Context.BIND_AUTO_CREATE);
			
			if (mIsPhotoSendBindCallSuccess) {
				Log.d(TAG, "bind photosendService.");
			} else {
				Log.e(TAG, "bind photosendService failed.");
			}
		}
	}
	
	/**
	 * Sleeps 100 ms first, then removes the callback only if connected, and unbinds only if
	 * bindService had returned true.
	 */
	private void unbindPhotoSendService(){
		Log.d(TAG, "enter unbindPhotoSendService");
		try {
			Thread.sleep(sleepInterval);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mIsPhotoSendServiceBoundSuccess) {
			removePhotoSendServiceCallback();
			mIsPhotoSendServiceBoundSuccess = false;
		} else {
			Log.w(TAG,"mPhotoSendService not bound.");
		}
		if (mIsPhotoSendBindCallSuccess) {
			Log.d(TAG, "to unbind photo send service");
			mContext.unbindService(mPhotoSendServiceConnection);
			mIsPhotoSendBindCallSuccess = false;
			mPhotoSendService = null;
		}
	}

	/**
	 * Sends the local device name as the photo request; postrequest runs only after both links are
	 * up.
	 */
	void postrequest(){
		try {
			String deviceName = mDeviceManager.getLocalDevicename();
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (null != myService) {
				Log.i(TAG, "To post request, device name: " + deviceName);
				try{
					myService.photoRequest(serviceHandle, deviceName);
					Log.d(TAG, "call photo request success");
				}
				catch(RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e(TAG,"send photo request error. " + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Each true flag becomes 1 in the parcel; the handle to check is set only together with
	 * checkavailability.
	 */
	void postquery(boolean sliderShowType, boolean currentSliderShow, boolean checkExistence,short handle){
		Log.d(TAG, "post query");
		ParcelPhotoQueryData photoQueryData = new ParcelPhotoQueryData();
		if (sliderShowType){
			photoQueryData.queryslidertype = 1;
		}
		if (currentSliderShow){
			photoQueryData.queryshow = 1;
		}
		if (checkExistence){
			photoQueryData.checkavailability = 1;
			photoQueryData.checkinghandle = handle;
		}
		try{
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (null != myService) {
				myService.photoQuery(serviceHandle, photoQueryData);
				Log.d(TAG, "call success");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * If both links are already down, mIsConnected is forced false so the wait ends at once.
	 * Otherwise it waits up to 3 s for the old session to drop and on timeout returns without
	 * connecting.
	 */
	void postConnect(String servicename)  throws AirkanException{
		int count = 0;
		if( !linkConnected && !dataConnected ) {
			Log.i(TAG, "already released");
			mIsConnected = false;
		}
		while( mIsConnected ) {
			count++;
			if( count >= 30 ) { // 3 seconds at most
				Log.e(TAG, "Timeout for existing link to disconnecte");
				return;
			}
			try {
				Thread.sleep(sleepInterval);
			} catch(Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
		
		// The timer is armed before the device type check, so it also covers the failure paths
		// that throw below.
		startConnectRspTimer();
		registerCallback();		

		String deviceType = mAirkanDeviceManager.getType(servicename);
		if (null==deviceType){
			Log.e(TAG,"device not found");
			throw new AirkanException("Device not found");
		}else if (deviceType.equalsIgnoreCase(AIRKAN_TYPE)){
			super.connect(servicename);
			mIs2Connect = true;
			// Starts the data link and shows mFirstFileName; the auth result and the data link
			// state then arrive through the callbacks.
			DataConnect();
		} else {
			Log.e(TAG,"device type is not valid");
			throw new AirkanException("device type is not valid");
		}
	}
    
    /**
     * Entering slideshow discards pending pull entries before photoShow is sent with handle 0 for
     * this mode.
     */
    void postPhotoShow(int slideType){
    	try {
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (null != myService) {
				Log.d(TAG,"To slider show with type: "+slideType);
				if( sliderShow ) {
					synchronized( list4Pull ) {
						if( 0 < list4Pull.size() )
							list4Pull.clear();
					}
				}

				try{
					int ret = myService.photoShow(serviceHandle, sliderShow, slideType, 0, true);
					if (ret == 0) {
						Log.d(TAG, "send photo show success.");
					} else {
						Log.e(TAG, "send photo show failed.");
					}
				} catch(RemoteException e) {
					e.printStackTrace();
				}
			} else {
				Log.e(TAG,"Service not bounded, can not photo show.");
			}
		}catch(Exception e) {
			Log.e(TAG,"photo show error: " + e.toString());
			e.printStackTrace();
		}
    }
    
    /**
     * Rebuilds the neighbour queue around index. The first photo is pushed directly through
     * sendFirstImage, while later photos record waitingShowHandle and ask the box to show index;
     * if the box lacks it, a no-file response leads to a resend.
     */
    private void postShowPhoto(){
    	synchronized(bufferHandleList) {
	    	try{
	    		bufferHandleList.clear(); //clear the last try
	    		buildBufferList();
	    		if( mIsFirstPhoto ) {
	    			if( !sliderShow ) {
	    				Log.d(TAG, "send first directly");
	    				sendFirstImage();
	    			}

	    			mIsFirstPhoto = false;
	    			try {
						Thread.sleep(sleepInterval);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		} else {
	    			waitingShowHandle = index;
	    			IAirkanClientService myService = mAirkanDeviceManager.getService();
	    			if( null != myService ) {
		    			Log.d(TAG,"showphoto in postShowPhoto: "+index);
		    			myService.photoShow(serviceHandle, false, 0, index, false);	    			
	    			} else {
	    				Log.e(TAG,"Service not bounded.");
	    			}	    			
	    		}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Closes the control-side photo session and leaves slideshow mode even if the close call
     * fails.
     */
    private void photoClose(){
    	try {
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if (null != myService) {
				myService.photoClose(serviceHandle);
				Log.d(TAG, "closed.");
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (Exception e) {
			Log.e(TAG,"Release error. " + e.toString());
			e.printStackTrace();
		}
        
        if (sliderShow){
        	sliderShow = false;
        }
    }
    
    /**
     * Asks the box to clean one stored handle (photoClean with false).
     */
    private void postCleanFile(int handle){
		try {
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if(null != myService ) {
				myService.photoClean(serviceHandle, false, handle);
			} else {
				Log.w(TAG,"Service not bounded.");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    private void postCleanList(){
		try {
			IAirkanClientService myService = mAirkanDeviceManager.getService();
			if(null != myService ) {
				myService.photoClean(serviceHandle, true, 0);
			} else {
				Log.e(TAG, "Service not bounded.");
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Hands photo bytes from the data link to the listener with the remote screen size.
     */
    private void postSavePhotoData(String filename, byte[] data) {
    	photoListener.onSetImageData(filename, data, remoteW, remoteH);
    }
    
    private void showResponse(){
    	if (sliderShow){
    		Log.d(TAG, "start slide show");
    	} else {
    		Log.d(TAG, "start manual show");
    	}
    }
    
    /**
     * Sends the photo in waitingShowHandle with the show flag set. For example, handle 30003 with
     * offset 30000 reads list position 3. The listener's cached bytes are sent when present;
     * otherwise the service is given the file name.
     */
    private void sendImage() {
    	int handle = waitingShowHandle;
    	if( sendingHandle == handle )
    		return;

		Log.i(TAG,"send the inexist image: "+handle+" sendingHandle: "+sendingHandle);    				    		
		sendingHandle = handle;
    	
		// Adjust the index firstly.
		handle = handle-mCurrentIndexOffset;
		SendoutFileInfo fileInfo = filelist.get(handle);
		byte[] data = photoListener.onGetImageData(fileInfo.filename, remoteW, remoteH);
	
		synchronized (filelist) {
	        if(null == data) {
				try {
					if( null != mPhotoSendService )
						mPhotoSendService.sendPhoto(fileInfo.filename, (short) sendingHandle, fileInfo.format, true, fileInfo.changed);
					else
						Log.w(TAG, "mPhotoSendService is not available");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }
	        else {// data exist in cache
	        	Log.d(TAG, "send image data in sendImage");
	        	
	            SendImageData(fileInfo.filename, data, fileInfo.format,
	                    (short) sendingHandle, true, fileInfo.changed);
	        }
			// The changed flag is sent once and then cleared, so a later send of the same file
			// does not ask the box to replace it again.
			fileInfo.changed = false; // disable flag after send once
		}
    }
    
    /**
     * Sends the photo at index with the show flag set and clears waitingShowHandle. If the send
     * service is missing it returns early and the changed flag stays set.
     */
    private void sendFirstImage() {

    	waitingShowHandle = -1;
    	sendingHandle = index;
    	
		// Adjust the index firstly.
		int fileIndex = sendingHandle-mCurrentIndexOffset;
		SendoutFileInfo fileInfo = filelist.get(fileIndex);
		byte[] data = photoListener.onGetImageData(fileInfo.filename, remoteW, remoteH);

		synchronized (filelist) {
			if(null == data) {
				try {
					if( null == mPhotoSendService ) {
						Log.w(TAG, "mPhotoSendService is not available");
						return;
					}
					mPhotoSendService.sendPhoto(fileInfo.filename, (short) sendingHandle, fileInfo.format, true, fileInfo.changed);
					Log.i(TAG,"sent the first image: "+ index+" sendingHandle: "+ fileIndex);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }
	        else {// data exist in cache
	        	Log.d(TAG, "send image data in sendFirstImage");

	        	SendImageData(fileInfo.filename, data, fileInfo.format, (short) sendingHandle, true, fileInfo.changed);
	        }
			fileInfo.changed = false; // disable flag after send once
		}

    }
    
    /**
     * Pre-sends a neighbour with the show flag false; a repeat request for the handle already
     * being sent is skipped.
     */
    private void sendBufferImage(int handle) {
    	if( sendingHandle == handle )
    		return;

		Log.i(TAG,"buffer file not exit, send it: "+ bufferHandleList.get(0)+" sendingHandle: "+ sendingHandle);

		sendingHandle = handle;
		
		int fileIndex = handle-mCurrentIndexOffset;
		SendoutFileInfo fileInfo = filelist.get(fileIndex);
		byte[] data = photoListener.onGetImageData(fileInfo.filename, remoteW, remoteH);

		synchronized (filelist) {
	        if(null == data) {
				try {
					if( null != mPhotoSendService )
						mPhotoSendService.sendPhoto(fileInfo.filename, (short) handle, fileInfo.format, false, fileInfo.changed);
					else
						Log.w(TAG, "mPhotoSendService is not available");
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	        }
	        else {// data exist in cache
	        	SendImageData(fileInfo.filename, data, fileInfo.format,
	                    (short) handle, false, fileInfo.changed);
	        }
			fileInfo.changed = false; // disable flag after send once
		}
    }
    
    
    /**
     * Handles three independent answers: slideshow types are stored and forwarded when the count
     * is non-zero, the queryshow answer has no action, and availability results drive the
     * neighbour queue.
     */
    private void queryResult(ParcelPhotoQueryData queryResult, ParcelSliderType[] slideShowType){
		if (1 == queryResult.queryslidertype  ) {
			int count = queryResult.slidertypecount;
			if( 0 != count ) {
				if( null == slidershowtypelist )
					slidershowtypelist = new ArrayList<ParcelSliderType>();
				slidershowtypelist.clear();
				for(int i=0; i<count; i++){
					Log.d(TAG, "slider show tpye "+i+"name:"+slideShowType[i].title);
					slidershowtypelist.add(slideShowType[i]);
				}
				photoListener.onSlideshowTypeList(slideShowType);
			}
		}
		if( 1 == queryResult.queryshow ) {
			
		}
		if( 1 == queryResult.checkavailability ) {
			synchronized( bufferHandleList ) {
				// Status 0 sends the queue head; its removal waits for the matching send result in
				// postSendResult.
				if( 0 == queryResult.status ) { // on Box, it is exist, so send it
					if( 0 < bufferHandleList.size() )
						sendBufferImage(bufferHandleList.get(0)); 
				}
				else {
					boolean cond = (0<bufferHandleList.size());
					// Removes the head when the checked handle equals it as a short value or is
					// -1, then checks the next neighbour unless a show is pending.
					cond = cond && ((queryResult.checkinghandle==bufferHandleList.get(0).shortValue()) | (queryResult.checkinghandle==-1));
					if( cond ) {
						Log.d(TAG, "remove buffer 0 since exist: "+bufferHandleList.get(0).shortValue());
						bufferHandleList.remove(0);
					}
					if( -1 == waitingShowHandle )
						queryNextBufferImage();		
				}
			}
		}
    }
    
    /**
     * Connected cancels the response timer and reports 1. Disconnected reports 0 unless a local
     * Release caused it, and leaves slideshow mode either way.
     */
    private void setConnStatus(boolean isConnected){
    	Log.d(TAG, "setConnStatus for connection");
    	if(isConnected){
			cancelConnectRspTimer("connect status is OK");
			photoListener.onConnectResponse(1);
			
    	} else{
    		Log.d(TAG,"in setConnStatus(), mReleaseFromLoc: "+mReleaseFromLoc);
    		if( !mReleaseFromLoc )
    			photoListener.onConnectResponse(0);
    		else
    			mReleaseFromLoc = false;
    		if( sliderShow )
    			sliderShow = false;
    	}
    }
    
    /**
     * Ignored while not connected. In manual mode it either shows the photo that was waiting or
     * advances the neighbour queue; in slideshow mode it advances the pull queue.
     */
    private void postSendResult(boolean result, int handle) {
    	if( !mIsConnected )
    		return;
    	if( !mCanSlideShow )
        	objHandler.postDelayed(new Runnable() {
        		
                @Override
                public void run() {
            		mCanSlideShow = true;
                }
            }, 200);
        
    	lastSentHandle = handle;
    	if( !sliderShow ) {
			sendingHandle = -1;
    		// The photo the user asked for has arrived, so the box is now told to show it.
    		if( waitingShowHandle == handle ) {
				try {
					Log.i(TAG,"show image in postSendResult: "+ handle);
			    	IAirkanClientService myService = mAirkanDeviceManager.getService();
	    			if( null != myService ) {						
						Log.d(TAG,"showphoto in postSendResult: "+handle);
						myService.photoShow(serviceHandle, false, 0, handle, false);
	    			} else {
	    				Log.e(TAG,"Service not bounded.");
	    			}
				} catch (RemoteException e) {
					e.printStackTrace();
				}    			
    		}
        	else if( -1 == waitingShowHandle ) {
    			// No show is pending: drop the head if it is the photo just sent, then check the
    			// next neighbour.
    			synchronized (bufferHandleList) {
		        	// check whether bufferHandleList's head is the one, if is then remove it
		        	if( 0 < bufferHandleList.size() ) {
	    				Log.d(TAG, "file send ok, try to query next");		        		
		        		if( handle == bufferHandleList.get(0) ) {
		        			bufferHandleList.remove(0);
		        		}
		        	}
		    		queryNextBufferImage();
				}
    		}
    	}
    	else {  	
    		Log.i(TAG,"slide show send ok: "+handle);
			synchronized (list4Pull) {
	    		if( 0 < list4Pull.size() ) {
	    			// Pull entries hold list positions, so the offset is added before comparing
	    			// with the sent handle.
	    			if( handle == list4Pull.get(0).handle+mCurrentIndexOffset ) {
	    				//Send another one, and remove it from list4Pull
	    				Log.d(TAG,"pull file sendok, remove it: "+handle);
	    				list4Pull.remove(0);
	    				sendPhoto4Pull();
	    			}
	    			else
	    				Log.i(TAG,"pull file sendok, handle not the sent one: "+handle);
	    		}
			}
    	}
    }
    
	/**
	 * Reads the device IP and text, parses the photo port and screen size, starts the data link
	 * and shows the first file. Missing or unparsable info returns before the data link starts.
	 */
	private void DataConnect() {
		if( null != mDeviceManager ) {
			dataip = mDeviceManager.getConnectDeviceIP();
			String info = mDeviceManager.getConnectDeviceText();
			if( null==dataip || null==info ) {
				if(null==dataip)
					Log.e(TAG, "device info error exception, dataip is null");
				else
					Log.e(TAG, "device info null exception");
				return;
			}
			Log.i(TAG, dataip+" : "+info);
			MdnsExtraData extraData = new MdnsExtraData();
			if( !extraData.parse(info) ) {
				return;
			}
			
			tcpport = extraData.getPhotoSendPort();
			remoteW = extraData.getRemoteScreenWidth();
			remoteH = extraData.getRemoteScreenHeight();
			Log.d(TAG, "ip: "+dataip+" port: "+tcpport+" w: "+remoteW+" h: "+remoteH);
		}
		
		if( null != mPhotoSendService ) {
			try {
				mPhotoSendService.startPhotoSend(dataip, tcpport, remoteW, remoteH);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "mPhotoSendService is not available");
		}
		
		// mIsFirstPhoto is still true here, which lets showPhoto proceed before the links report
		// up.
		if( null != mFirstFileName )
			showPhoto(mFirstFileName, false);
	}
	
	/**
	 * dataConnected is cleared here only when stopping fails or no service is bound; otherwise it
	 * is left for onConnected(false).
	 */
	private void DataDisConnect() {
		if( null != mPhotoSendService ) {
			try {
				mPhotoSendService.stopPhotoSend();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d(TAG, "data link is disconnected already");
				dataConnected=false;
			}
		} else {
			Log.d(TAG, "data link is disconnected already");
			dataConnected=false;
		}
	}

	/**
	 * A pull replaces the neighbour queue. Sending starts only when the pull list was empty;
	 * otherwise the chain already running continues from postSendResult.
	 */
	private void send4Pull(int[] list) {
		
		synchronized( bufferHandleList ) {
			bufferHandleList.clear();
		}
		
		boolean start2send = false;
		synchronized( list4Pull ) {
			if( list4Pull.size() <=0 )
				start2send = true;
		}
		// work on a copy of the requested handles
		buildlist4Pull(list.clone());
		if( start2send )
			sendPhoto4Pull();
	}

	
	/**
	 * Queues existing neighbours in the order +1, -1, +2, -2. For example, position 5 of 10 with
	 * offset 0 queues 6, 4, 7, 3; a single-file list queues nothing.
	 */
	private void buildBufferList() {
		int fileIndex = index-mCurrentIndexOffset;
		synchronized( filelist ) {
			if( 1 < filelist.size() ) {
				for(int i=1; i<Max_Presend_Offset; i++) {
					if( fileExist(fileIndex+i) )
						bufferHandleList.add((index+i));
					if( fileExist(fileIndex-i) )
						bufferHandleList.add((index-i));
				}
			}
			Log.d(TAG, "bufferhandlelist size: " + bufferHandleList.size() + 
					"index: " +index + "filelist size: " + filelist.size());
		}
	}
	
	/**
	 * True only for a position inside the list whose file still exists on disk.
	 */
	private boolean fileExist(Integer handle) {
		
		if( (handle > -1) && (handle < filelist.size()) ) {
			return new File(filelist.get(handle).filename).exists();
		}
		return false;
	}
	
	/**
	 * Removes the offset from each requested handle and wraps values past the end. For example,
	 * with 10 entries and offset 30000, 30013 becomes 13 and then 3. Values below the offset stay
	 * negative and match no entry.
	 */
	private void buildlist4Pull(int[] list) {
		synchronized( filelist ) {
			int size = filelist.size();
			int listsize = list.length;
			for(int k=0;k< listsize; k++) {
				if( 0 < size && (list[k]-mCurrentIndexOffset)>=size)
					list[k] = (list[k]-mCurrentIndexOffset)%size;
				else
				    list[k] = list[k]-mCurrentIndexOffset;
			}
			
			Log.d(TAG, "add pull image :"+listsize);
			
			synchronized( list4Pull ) {
				for(int j=0; j<listsize; j++) {
					for(int i=0; i<size; i++) {
						SendoutFileInfo tmp=filelist.get(i);
						// Each requested handle adds at most one entry, the first one with that
						// handle whose file still exists.
						if( tmp.handle==list[j] && (new File(tmp.filename)).exists() ) { // filename exist, add to list
			    			Log.d(TAG, "add pull image handle:"+list[j]);
							list4Pull.add(tmp);
							break;
						}
					}
				}
			}
		}
	}
	
    /**
     * Returns the stored handle of an exact name match, first refreshing its change flags and
     * asking the box to clean its copy if the file changed. Otherwise it appends the file with
     * handle equal to the list size, or returns -1 when addFile rejects it.
     */
    private short findFileInList(String filename) {
    	synchronized( filelist ) {
	    	int size = filelist.size();
	    	if( 0 < size ) {
		        for( int i=0; i< size; i++) {
		        	if( 0 == filename.compareTo(filelist.get(i).filename) ) {
		        		updateFileInfo(i);
		        		if( filelist.get(i).changed ) {
		        			Log.d(TAG, "photo changed, clean it before to show");
		        			cleanOneImage((short) (filelist.get(i).handle + mCurrentIndexOffset));
		        		}
		                return filelist.get(i).handle;
		            }
		        }
	    	}
	        SendoutFileInfo sfi = addFile(filename, (short)size);
	        if( null != sfi ) {
	        	filelist.add(sfi);
	        	return (short)size;
	        }
	    	
	        return -1;
	    }
    }

    /**
     * Exact, case-sensitive name match against every entry.
     */
    private boolean isFileInList(String filename) {
    	synchronized( filelist ) {
	    	int size = filelist.size();
	    	if( 0 < size ) {
		        for( int i=0; i< size; i++) {
		        	if( filelist.get(i).filename.equals(filename) ) {
		                return true;
		            }
		        }
	    	}
	    	else
	    		return false;
	    	
	        return false;
	    }
    }
    
    // check lastModifiedTime and rotation
    //flag files is changed
    private void updateFileInfo(int i){
    	Log.d(TAG, "enter updateFileInfo");
    	String filename = filelist.get(i).filename;
    	filelist.get(i).changed = false;
    	
		long newLastModifiedTime = new File(filename).lastModified();		
    	// check lastModifiedTime
		if(newLastModifiedTime != filelist.get(i).lastModifiedTime){  //file changed
			filelist.get(i).lastModifiedTime = newLastModifiedTime;
			filelist.get(i).changed = true;
			Log.d(TAG, "last modified time changed");
		}
    	
    	// check rotation
		try {
			ExifInterface sourceExif = new ExifInterface(filename);
	        // A missing orientation attribute gives null, and Integer.parseInt(null) throws
	        // NumberFormatException, which is caught below.
	        int exifDegree = Integer.parseInt(sourceExif.getAttribute(ExifInterface.TAG_ORIENTATION));
			if(exifDegree != filelist.get(i).rotation){
				filelist.get(i).rotation = exifDegree;
				filelist.get(i).changed = true;
				Log.d(TAG, "exif check rotation changed");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// no usable orientation attribute
			Log.d(TAG, "no exif rotation: " + e.toString());
		}
    }
       
    /**
     * Asks the box to drop one stored handle; failures are only printed.
     */
    private void cleanOneImage(short handle){
    	IAirkanClientService myService = mAirkanDeviceManager.getService();
    	if (null != myService){
    		try {
				Log.d(TAG,"send photoclean: "+handle);
				myService.photoClean(serviceHandle, false, handle);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Sends an availability check for the queue head only; the answer comes back through
     * onPhotoQueryResult into queryResult.
     */
    public void queryNextBufferImage() {
    	if( 0 < bufferHandleList.size() ) {
			ParcelPhotoQueryData photoQueryData = new ParcelPhotoQueryData();
			Log.d(TAG, "Query next buffer image: "+bufferHandleList.get(0).shortValue());
			photoQueryData.checkavailability = 1;
			photoQueryData.checkinghandle = bufferHandleList.get(0).shortValue();
        	try {
    			IAirkanClientService myService = mAirkanDeviceManager.getService();
    			if (null != myService) {
    				myService.photoQuery(serviceHandle, photoQueryData);
    			} else {
    				Log.e(TAG, "Service not bounded.");
    			}
        	} catch (RemoteException e) {
        		e.printStackTrace();
        	}
    	}
    }
    
	/**
	 * The box reported the requested photo missing. If the last send result was for that handle,
	 * only the show is repeated; otherwise the photo is sent. Nothing happens in slideshow mode.
	 */
	private void ShownImageNotExist() {
		if( !sliderShow ) {
			if( lastSentHandle == waitingShowHandle ) {
		    	IAirkanClientService myService = mAirkanDeviceManager.getService();
				if( null != myService ) {					
					try {
						Log.d(TAG,"showphoto in ShownImageNotExist: "+waitingShowHandle);
						myService.photoShow(serviceHandle, false, 0, waitingShowHandle, false);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					Log.e(TAG,"Service not bounded.");
				}
			}
			else
				sendImage();
		}
	}
	
	/**
	 * Sends the head of the pull list with the offset added back. The entry stays queued until
	 * postSendResult sees a matching send result and calls this again.
	 */
	public void sendPhoto4Pull() {
		if( sliderShow ) {
			synchronized( list4Pull ) {
	    		if( 0 < list4Pull.size() ) {
	    			byte[] data = photoListener.onGetImageData(list4Pull.get(0).filename, remoteW, remoteH);
		    		if( null == data ) {
						try {
							if( null != mPhotoSendService )
								mPhotoSendService.sendPhoto(list4Pull.get(0).filename, list4Pull.get(0).handle+mCurrentIndexOffset, list4Pull.get(0).format, false, list4Pull.get(0).changed);
							else
								Log.w(TAG, "mPhotoSendService is not available");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
		    		}
		    		else {
		    			SendImageData(list4Pull.get(0).filename,data, list4Pull.get(0).format, 
		    					list4Pull.get(0).handle+mCurrentIndexOffset, false, list4Pull.get(0).changed);
		    		}
		    		Log.i(TAG,"send pull image: "+(list4Pull.get(0).handle+mCurrentIndexOffset));
	    		}
			}
		}
	}
	
	/**
	 * Reports a connect result unless no listener was given; ConnectTimerTask uses it.
	 */
	private void postConnectResult(int result){
		if(photoListener != null){
			photoListener.onConnectResponse(result);
		}
	}
	
    /**
     * Photos under 256 KiB go in one call. Larger ones are announced with their block count and
     * then sent in 256 KiB blocks. For example, 600000 bytes gives 2 full blocks plus 75712 bytes,
     * so 3 blocks.
     */
    void SendImageData(String fileName, byte[] image, int format, int showHandle, boolean imageFlag, boolean fileChanged) {
		Log.i(TAG, "send image from gallery cache, length: "+image.length+" handle: "+showHandle);
		try {
			if( image.length < 256*1024 ) {
				if( null != mPhotoSendService )
					mPhotoSendService.sendPhotoData(fileName, image, showHandle, format, imageFlag, fileChanged);
				else
					Log.i(TAG, "photo send service not exist");
			} else {
				final int SIZE = 256*1024;
				int count = image.length / SIZE;
				int value = image.length % SIZE;
				if( 0 != value )
					count++;
				int length = image.length;
				
				Log.d(TAG, "send photo data in blocks on aidl: "+count);

				if( null != mPhotoSendService )
					mPhotoSendService.MultiBlockDataInfo(fileName, format, count, showHandle, length, imageFlag, fileChanged);
				else
					Log.i(TAG, "photo send service not exist");

				// length counts the bytes still unsent; the final block copies only those, and
				// exactly 262144 bytes becomes one full block.
				for( int i=0; i<count; i++ ) {
					if( length> SIZE ) {
						byte[] temp = new byte[SIZE];
						System.arraycopy(image, i*SIZE, temp, 0, SIZE);
						if( null != mPhotoSendService )
							mPhotoSendService.sendPhotoDataM(temp, i, SIZE);
						else
							Log.i(TAG, "photo send service not exist");
					}
					else {
						byte[] temp = new byte[length];
						System.arraycopy(image, i*SIZE, temp, 0, length);
						if( null != mPhotoSendService )
							mPhotoSendService.sendPhotoDataM(temp, i, length);
						else
							Log.i(TAG, "photo send service not exist");
					}
					length -= SIZE;
				}
			}
		} catch (DeadObjectException e) {
			Log.w(TAG, "mPhotoSendService dead:"+e.toString());
			mPhotoSendService = null;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Reuses a live Timer after cancelling its pending task. A Timer cancelled by
	 * cancelConnectRspTimer is null, so a new one is created.
	 */
	public void startConnectRspTimer() {
		if( null != mConnectTimer ) {
			Log.d(TAG, "connect timer start");
			if( null != mConnectTimerTask )
				mConnectTimerTask.cancel();
		}
		else {
			Log.d(TAG, "start new connect timer");
			mConnectTimer = new Timer();
		}
		
		mConnectTimerTask = new ConnectTimerTask();
		mConnectTimer.schedule(mConnectTimerTask, CONNECT_RSP_TIMER);
	}
	
	/**
	 * Cancels the whole Timer and drops it, so the next start creates a fresh one.
	 */
	public void cancelConnectRspTimer(String msg) {
		if( null != mConnectTimer ) {
			mConnectTimer.cancel();
			mConnectTimer.purge();
			mConnectTimer = null;
		}
		
		Log.d(TAG, "connect respond timer is canceled. "+msg);
	}
	
	/**
	 * Runs on the Timer thread 10 s after arming if no connected status arrived. It reports -4 and
	 * then errorProcess(-8), whose Release cancels this same Timer; java.util.Timer allows that
	 * from a running task.
	 */
	class ConnectTimerTask extends TimerTask {

		@Override
		public void run() {
			Log.w(TAG,"connect timeout");
			postConnectResult(-4);
			errorProcess(-8);
		}
		
	}
	
	/**
	 * Same reuse rules as the connect timer; this one fires 10 s after the photo request if no
	 * offer arrives.
	 */
	public void startOfferTimer() {
		if( null != mOfferTimer ) {
			Log.d(TAG, "Offer timer start");
			if( null != mOfferTimerTask )
				mOfferTimerTask.cancel();
		}
		else {
			Log.d(TAG, "start new Offer timer");
			mOfferTimer = new Timer();
		}
		
		mOfferTimerTask = new OfferTimerTask();
		mOfferTimer.schedule(mOfferTimerTask, OFFER_TIMER);
	}
	
	public void cancelOfferTimer(String msg) {
		if( null != mOfferTimer ) {
			mOfferTimer.cancel();
			mOfferTimer.purge();
			mOfferTimer = null;
		}
		
		Log.d(TAG, "Offer timer is canceled. "+msg);
	}
	
	/**
	 * Fires when no offer arrived in time and tears the session down with error -7.
	 */
	class OfferTimerTask extends TimerTask {

		@Override
		public void run() {
			Log.w(TAG,"Offer timeout");
			errorProcess(-7);
		}
		
	}
	
	/**
	 * Tears down the session first, then reports the code to the listener.
	 */
	public void errorProcess(int errCode) {
		Release(false);
		photoListener.onError(errCode);
	}

    /**
     * Callback for status changes.
     */
    public interface OnPhotoEventListener extends ConnectionManager.OnConnectionStatusChangeListener {
    	public void onConnectResponse(int connectState);
    	public void onSetImageData(String fileName, byte[] imageData, int width, int height);
    	/**
    	 * Returning null makes the send service read the file itself; non-null bytes are sent from
    	 * this cache instead.
    	 */
    	public byte[] onGetImageData(String fileName, int width, int height);
    	public void onSlideshowTypeList(ParcelSliderType[] sliderShowType);

    	public void onError(int errCode);
    }
}
