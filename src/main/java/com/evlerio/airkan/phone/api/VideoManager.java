/*
 * Casts one video or music item from the phone to a remote device through a bound client service.
 * A caller first stores the item with one of the setVideoURI overloads; local paths are served
 * through an HTTP service. playTo then connects and registers a callback, and after authentication
 * handleAuthSuccess sends play or prepare. Control methods update the local mirror mVCDStatRemote
 * at once and post the remote call to mHandler, where failures are only logged. Reports from the
 * remote side come back through the package-private update and event methods, which refresh the
 * mirror, move the State machine in mState and notify the OnVideoEventListener.
 */
package com.evlerio.airkan.phone.api;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Constant;
import com.evlerio.airkan.common.Log;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.common.video.EvlerioVideoInfo;
import com.evlerio.airkan.common.video.VideoBasicInfo;
import com.evlerio.airkan.common.video.VideoControlData;
import com.evlerio.airkan.common.video.VideoMetaData;
import com.evlerio.airkan.common.video.VideoResolution;
import com.evlerio.airkan.common.video.VideoURL;
import com.evlerio.airkan.http.aidl.IHttpService;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on ConnectionManager and uses its mAirkanDeviceManager, mServiceHandle, mIsAuthPassed and
 * mIsConnecting fields and its connect and takeBack logic. Every remote command needs the device
 * manager's client service to be bound, and throws AirkanException when it is not.
 */
public class VideoManager extends ConnectionManager {
    
    private static final String TAG = "AVM";
    /**
     * Holds the item to be cast. It stays null until a setVideoURI overload runs, and play() and
     * playTo() throw "no video data" while it is null.
     */
    private VideoMetaData mVideoMetaData = null;
    /**
     * Local mirror of the remote player's status: position, duration, volume, resolution and the
     * playing and pausing flags. Commands write it before their remote call has run, and the
     * update methods later overwrite it with the values the remote side reports.
     */
    private VideoControlData mVCDStatRemote = new VideoControlData(Constant.VIDEO_RESLOLUTION_SD);
    /**
     * Playback intent kept across a connection. Its position is the start offset that play()
     * sends, and its playing flag decides in handleAuthSuccess whether to play or only prepare.
     */
    private VideoControlData mVCDPlayPostCtrl = new VideoControlData(Constant.VIDEO_RESLOLUTION_SD);
    
    /**
     * Bound to the Looper of the thread that builds this manager, so that thread must have a
     * Looper. Every remote command is posted here, and the commands run in the order they were
     * posted.
     */
    private Handler mHandler = new Handler();
    /**
     * May be null. The event methods then skip the notification, and several of them also skip
     * their state change.
     */
    protected OnVideoEventListener mOnVideoEventListener = null;

    /**
     * Caps two things: the number of status queries after a play, one every 5 s, and the number of
     * one-second pause retries while a connection is in progress.
     */
    private int mInitialQueryTimes = 3;
    private int mInitialQueryCount = 0;
    /**
     * Counts the pause retries made by postPause. pause() resets it to 0 each time it starts
     * waiting.
     */
    private int mPauseWaitCount = 0;
    /**
     * Timer that ends the seek window. Each seekTo replaces it.
     */
    private Timer mSeekPostTimer = null;
    private TimerTask mSeekPostTimerTask = null;
    /**
     * True for 3 s after a seek. While it is set, updatePosition drops reported positions so that
     * the seek target in the mirror is not overwritten by stale reports.
     */
    private boolean mIsSeekPost = false;
    /**
     * Set by playTo when a connection must be made first. handleAuthSuccess clears it and acts on
     * it only once.
     */
    private boolean mIsToPlay = false;
    /**
     * Makes register and remove idempotent: a repeated call returns early.
     */
    private boolean mIsCallbackRegistered = false;
    /**
     * Makes play() call musicPlay instead of play. Together with the object being a MusicManager,
     * it also makes setVideoURI attach a generated metadata header.
     */
    protected boolean mIsMusic = false;
    private VideoServiceCallback mVideoCallback = new VideoServiceCallback();
    private InternalListener mInternalListener = new InternalListener();
    
    /**
     * Sent as the "spname" entry of the JSON parameters. Only setSpName replaces it.
     */
    private String mSpName = "evlerio";
    
    /**
     * Lifecycle: IDLE until item data arrives (DATA), INITIALIZED once playTo succeeds, STARTED
     * once a positive duration is reported, STOPPED on stop, and EEEOR on an error event.
     */
    public enum State {
        STATE_IDLE, STATE_DATA, STATE_INITIALIZED, STATE_STARTED,
        STATE_PAUSED, STATE_STOPPED, STATE_EEEOR
    }
    
    /**
     * Read and written under synchronized blocks by the getters, the setVideoURI overloads and the
     * remote event methods. takeBack, onReleased and onDisconnected send it back to DATA, and
     * setSpName sends it back to IDLE.
     */
    private State mState = State.STATE_IDLE;
    
    /**
     * Only the public listener constructor runs this. It raises the shared log level to DEBUG.
     */
    private void init(){
        Log.setLevel(android.util.Log.DEBUG);
        mState = State.STATE_IDLE;
    }
    
    /**
     * Neither registers the internal listener nor calls init. mState keeps its IDLE initialiser
     * and the event listener stays null.
     */
    VideoManager(String localdevicename, DeviceManager dm){
        super(localdevicename, dm);
    }
    
    protected void setMusic(boolean ismusic){
        mIsMusic = ismusic;
    }
    
    /**
     * The only constructor that registers mInternalListener with the device manager and runs init.
     */
    public VideoManager(
            String localdevicename,
            DeviceManager dm,
            OnVideoEventListener vel){
        super(localdevicename, dm);
        mOnVideoEventListener = vel;
        dm.setInternalListener(mInternalListener);
        init();
    }
    
    VideoManager(
            String localdevicename,
            String remotedevicename,
            DeviceManager dm){
        super(localdevicename, remotedevicename, dm);
    }
    
    /**
     * Chains to the remote-device constructor, so init is not run here either.
     */
    VideoManager(
            String localdevicename,
            String remotedevicename,
            DeviceManager dm, OnVideoEventListener vel) throws AirkanException{
        this(localdevicename, remotedevicename, dm);
        mOnVideoEventListener = vel;
    }
    
    /**
     * Hands mVideoCallback to the client service so that remote reports reach this manager. The
     * flag makes repeated calls return early.
     */
    private void registerVideoCallback() throws AirkanException{
        Log.d(TAG, "registerVideoCallback enter");
        if(mIsCallbackRegistered){
            Log.i(TAG, "already registered");
            return;
        }
        // The callback is pointed at this manager before the null checks. It therefore stays
        // attached even when one of the checks below throws.
        mVideoCallback.setAirkanVideoManager(this);
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        IAirkanClientService clientService = mAirkanDeviceManager.getService();
        if(null == clientService){
            Log.e(TAG, "service is not available yet");
            throw new AirkanException("service is not available yet");
        }
        try {
            Log.i(TAG, "register callback to service");
            clientService.registerVideoCallback(mVideoCallback);
            // The flag is set only after the remote registration returns, so a failed attempt can
            // be retried.
            mIsCallbackRegistered = true;
        } catch (RemoteException e) {
            Log.e(TAG, "register callback to service error" + e.toString());
            throw new AirkanException("register callback to service error" + e.toString());
        } catch(Exception e){
            Log.e(TAG, "register callback to service error" + e.toString());
            throw new AirkanException("register callback to service error" + e.toString());
        }
    }
    
    private void removeVideoCallback() throws AirkanException{
        Log.d(TAG, "removeVideoCallback enter");
        if(!mIsCallbackRegistered){
            Log.i(TAG, "callback already removed");
            return;
        }
        // The flag is cleared first, so a later call returns early even if this call throws below.
        mIsCallbackRegistered = false;
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        // Cancels pending status queries and pause retries before unregistering, so none of them
        // fires after the session is taken back.
        removePost();
        IAirkanClientService clientService = mAirkanDeviceManager.getService();
        if(null != clientService){
            try {
                Log.i(TAG, "remove callback from service");
                clientService.removeVideoCallback(mVideoCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "remove callback from service error" + e.toString());
                throw new AirkanException("remove callback from service error" + e.toString());
            } catch(Exception e){
                Log.e(TAG, "remove callback from service error" + e.toString());
                throw new AirkanException("remove callback from service error" + e.toString());
            }
            // The callback is detached from this manager only after the remote removal has
            // succeeded.
            mVideoCallback.setAirkanVideoManager(null);
        }
        else{
            Log.e(TAG, "service is not available yet");
            throw new AirkanException("service is not available yet");
        }
    }
    
    /**
     * Each field holds the runnable currently posted on mHandler, or null. The runnables null
     * their own field when they fire, so removePost never removes one that has already run.
     */
    private Runnable mInitialQueryRunnable = null;
    private Runnable mPauseRunnable = null;
    /**
     * Cancels whichever initial-query and pause-retry posts are still pending, and forgets them.
     */
    private void removePost(){
        if(null != mInitialQueryRunnable){
            Log.d(TAG, "remove query post");
            mHandler.removeCallbacks(mInitialQueryRunnable);
            mInitialQueryRunnable = null;
        }
        if(null != mPauseRunnable){
            Log.d(TAG, "remove pause post");
            mHandler.removeCallbacks(mPauseRunnable);
            mPauseRunnable = null;
        }
    }
    
    /**
     * Returns the field itself, so changes a caller makes reach this manager directly.
     */
    VideoControlData getVcdStat(){
        return mVCDStatRemote;
    }
    
    VideoControlData getVcdCtrl(){
        return mVCDPlayPostCtrl;
    }
    
    // auth success callback
    void handleAuthSuccess() throws AirkanException{
        // Clearing the connecting flag lets the next postPause retry go through to pause().
        mIsConnecting = false;
        // The pending play runs only once: the flag is cleared before play or prepare, so a
        // repeated auth success does not send the item again.
        if(mIsToPlay){
            mIsToPlay = false;
            String title = null;
            if(null != mVideoMetaData){
                title = mVideoMetaData.getTitle();
            }
            // playTo sets this flag to true, so a playTo request normally plays. prepare is chosen
            // only when the control flag was left false.
            if(mVCDPlayPostCtrl.isPlaying()){
                Log.i(TAG, "to play:" + title);
                play();
            } else {
                Log.i(TAG, "to prepare:" + title);
                prepare();
            }
        }
    }
    
    void setVideoMetaData(VideoMetaData vmd){
        mVideoMetaData = vmd;
    }
    
    /**
     * Accepts only the three SP names, ignoring case, and stores the name as passed. The initial
     * "evlerio" value cannot be set again through this method. Changing the SP resets the state to
     * IDLE.
     */
    public void setSpName(String spname) throws AirkanException{
        if(null == spname){
            throw new AirkanException("not valid sp name");
        }
        if(!SPNAME_SOHU.equalsIgnoreCase(spname) &&
                !SPNAME_QIYI.equalsIgnoreCase(spname) &&
                !SPNAME_TENCENT.equalsIgnoreCase(spname)){
            Log.e(TAG, "not valid sp name:"+ spname);
            throw new AirkanException("not valid sp name:"+ spname);
        }
        mSpName = spname;
        // Changing the SP name restarts the lifecycle, so a new setVideoURI call is needed before
        // getCurrentPosition returns a value.
        synchronized (mState) {
            mState = State.STATE_IDLE;
            Log.d(TAG, "setSpName, State:"+mState.toString());
        }
    }
    
    /**
     * Converts the Uri to a path or URL with parseUri, then applies the same checks as the string
     * overload.
     */
    public void setVideoURI(Context context, Uri uri, String title, int position) throws AirkanException{
        if(null == title){
            Log.e(TAG, "title is null");
            throw new AirkanException("title is not valid");
        }
        String url = parseUri(context, uri);
        if(null == url){
            Log.e(TAG, "url is null");
            throw new AirkanException("url is not valid");
        }
        setVideoURI(url, title, position);
    }
    
    public void setVideoURI(String url, String title, int position) throws AirkanException{
        if(null == title){
            Log.e(TAG, "title is null");
            throw new AirkanException("title is not valid");
        }
        if(null == url){
            Log.e(TAG, "url is null");
            throw new AirkanException("url is not valid");
        }
        
        VideoBasicInfo vbi = new VideoBasicInfo();
        // isLocal throws for unsupported prefixes before anything else is built. Only absolute
        // paths count as local.
        if(isLocal(url)){
            // Starts the HTTP server, then lets the HTTP service rewrite the local path into a URL
            // the remote device can fetch. A null result means no IP address was available.
            startHttpd();
            vbi.url = formatUrl(url);
            if(null == vbi.url){
                Log.e(TAG, "IP address is not available for HTTP server");
                throw new AirkanException("IP address is not available for HTTP server");
            }
        } else{
            vbi.url = url;
        }
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        // A metadata header is attached only when both the music flag is set and this object is a
        // MusicManager. Every other case sends an empty header.
        if(mIsMusic && (this instanceof MusicManager)){
            vbi.header = ((MusicManager)this).generateMetadata();
        } else {
            vbi.header = "";
        }
        vbi.title = title;
        vbi.position = position;
        vbi.deviceName = mAirkanDeviceManager.getLocalDevicename();
        setVideoMetaData(new VideoMetaData(vbi));
        // Both control objects are reset to the new start position with the playing and pausing
        // flags cleared, so flags from an earlier session do not carry into the next play.
        mVCDPlayPostCtrl.setPosition(position);
        mVCDPlayPostCtrl.setPlaying(false);
        mVCDPlayPostCtrl.setPausing(false);
        mVCDStatRemote.setPosition(position);
        mVCDStatRemote.setPlaying(false);
        mVCDStatRemote.setPausing(false);
        
        synchronized (mState) {
            // Moves to DATA only from IDLE, EEEOR or STOPPED. During an active session
            // (INITIALIZED or STARTED) the new data is stored but the state is kept.
            if(State.STATE_IDLE == mState || State.STATE_EEEOR == mState || State.STATE_STOPPED == mState){
                mState = State.STATE_DATA;
                Log.d(TAG, "setVideoURI, State:"+mState.toString());
            }
        }
    }
    
    /**
     * Uses preferred source 0 and, through the preferred-source overload, an empty URL.
     */
    public void setVideoURI(
            String title,
            int position,
            long mediaID,
            int ci) throws AirkanException{
        setVideoURI(title, position, mediaID, ci, 0);
    }
    
    /**
     * Uses preferred source 0 and keeps the given URL.
     */
    public void setVideoURI(
            String title,
            int position,
            long mediaID,
            int ci,
            String url) throws AirkanException{
        setVideoURI(title, position, mediaID, ci, 0, url);
    }
    
    public void setVideoURI(
            String title,
            int position,
            long mediaID,
            int ci,
            int preferedSource) throws AirkanException{
        // An empty URL is passed when none is supplied.
        setVideoURI(title, position, mediaID, ci, preferedSource, "");
    }
    
    /**
     * Describes the item by media ID and ci instead of a URL. A null URL is stored as an empty
     * string.
     */
    public void setVideoURI(
            String title,
            int position,
            long mediaID,
            int ci,
            int preferedSource,
            String url) throws AirkanException{
        if(null == title){
            Log.e(TAG, "title is null");
            throw new AirkanException("title is not valid");
        }
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        VideoBasicInfo vbi = new VideoBasicInfo();
        vbi.header = "";
        vbi.title = title;
        vbi.position = position;
        if(null == url){
            vbi.url = "";
        }
        else{
            vbi.url = url;
        }
        vbi.deviceName = mAirkanDeviceManager.getLocalDevicename();
        EvlerioVideoInfo dvi = new EvlerioVideoInfo();
        dvi.mediaID = mediaID;
        dvi.ci = ci;
        // The narrowing cast wraps values outside -128..127; for example, 300 becomes 44.
        dvi.preferSource = (byte) (preferedSource);
        setVideoMetaData(new VideoMetaData(vbi,dvi));
        mVCDPlayPostCtrl.setPosition(position);
        mVCDPlayPostCtrl.setPlaying(false);
        mVCDPlayPostCtrl.setPausing(false);
        mVCDStatRemote.setPosition(position);
        mVCDStatRemote.setPlaying(false);
        mVCDStatRemote.setPausing(false);
        
        synchronized (mState) {
            if(State.STATE_IDLE == mState || State.STATE_EEEOR == mState || State.STATE_STOPPED == mState){
                mState = State.STATE_DATA;
                Log.d(TAG, "setVideoURI, State:"+mState.toString());
            }
        }
    }
    
    /**
     * parameters must be non-null because put is called on it. The stored SP parameters make
     * play() send playSp instead of the parcel-based play.
     */
    public void setVideoURI(String title, int position,
            JSONObject parameters) throws AirkanException{
       VideoBasicInfo vbi = new VideoBasicInfo();
       vbi.header = "";
       vbi.title = title;
       vbi.position = position;
       VideoMetaData vmd = new VideoMetaData(vbi);
       try {
           // Adds these entries to the caller's own JSON object and overwrites any existing keys
           // with the same names. A JSONException is only printed.
           parameters.put("spname", mSpName);
           parameters.put("title", title);
           parameters.put("position", position);
       } catch (JSONException e) {
           e.printStackTrace();
       }
       vmd.setSpParameters(parameters);
       setVideoMetaData(vmd);
       mVCDPlayPostCtrl.setPosition(position);
       mVCDPlayPostCtrl.setPlaying(false);
       mVCDPlayPostCtrl.setPausing(false);
       mVCDStatRemote.setPosition(position);
       mVCDStatRemote.setPlaying(false);
       mVCDStatRemote.setPausing(false);
       
       synchronized (mState) {
           if(State.STATE_IDLE == mState || State.STATE_EEEOR == mState || State.STATE_STOPPED == mState){
               mState = State.STATE_DATA;
               Log.d(TAG, "setVideoURI, State:"+mState.toString());
           }
       }
    }
    
    /**
     * Like the JSON overload, but also stores the resolution on the metadata as a byte and adds
     * its enum name under "resolution".
     */
    public void setVideoURI(String title, int position,
            VideoResolution.Resolution resolution, JSONObject parameters) throws AirkanException{
        VideoBasicInfo vbi = new VideoBasicInfo();
        vbi.header = "";
        vbi.title = title;
        vbi.position = position;
        VideoMetaData vmd = new VideoMetaData(vbi);
        // The enum is converted to the byte form used on the wire.
        vmd.setResolution(VideoResolution.enumResolutionToByte(resolution));
        try {
            parameters.put("spname", mSpName);
            parameters.put("title", title);
            parameters.put("position", position);
            Log.i(TAG, "resolution:" + resolution.name());
            parameters.put("resolution", resolution.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vmd.setSpParameters(parameters);
        setVideoMetaData(vmd);
        mVCDPlayPostCtrl.setPosition(position);
        mVCDPlayPostCtrl.setPlaying(false);
        mVCDPlayPostCtrl.setPausing(false);
        mVCDStatRemote.setPosition(position);
        mVCDStatRemote.setPlaying(false);
        mVCDStatRemote.setPausing(false);
        
        synchronized (mState) {
            if(State.STATE_IDLE == mState || State.STATE_EEEOR == mState || State.STATE_STOPPED == mState){
                mState = State.STATE_DATA;
                Log.d(TAG, "setVideoURI, State:"+mState.toString());
            }
        }
    }
    
    /**
     * Casts the stored item to the named device. If this manager is already authenticated with
     * that same device, it plays at once; otherwise it connects, and the play happens later in
     * handleAuthSuccess.
     */
    public void playTo(String deviceName) throws AirkanException{
        // Registering the callback comes first, so an unbound service makes this call throw before
        // any connection is tried.
        registerVideoCallback();
        String current = mAirkanDeviceManager.getConnectDeviceName();
        Log.i(TAG, "playTo enter deviceName="+deviceName + ", current="+mAirkanDeviceManager.getConnectDeviceName());
        // Fast path: authentication has passed and the currently connected device has the
        // requested name.
        if(mIsAuthPassed && current != null && current.equals(deviceName)){
            play();
        }
        else{
            if(null == mAirkanDeviceManager){
                throw new AirkanException("device manager is null");
            }
            String devtype = mAirkanDeviceManager.getType(deviceName);
            if(null == devtype){
                throw new AirkanException("device not found");
            }
            // Only devices whose type equals AIRKAN_TYPE, ignoring case, can be connected here.
            if(devtype.equalsIgnoreCase(AIRKAN_TYPE)){
                if(null == mVideoMetaData){
                    throw new AirkanException("no video data");
                }
                // Records the pending play before connecting, so handleAuthSuccess knows to play
                // rather than prepare.
                mIsToPlay = true;
                mVCDPlayPostCtrl.setPlaying(true);
                mVCDPlayPostCtrl.setPausing(false);
                Log.i(TAG, "connect airkan device:"+deviceName);
                super.connect(deviceName);
                synchronized (mState) {
                    // Leaves EEEOR for DATA so that a retry after an error counts as a fresh
                    // session. All other states are left unchanged.
                    if(State.STATE_EEEOR == mState){
                        mState = State.STATE_DATA;
                        Log.d(TAG, "playTo, State:"+mState.toString());
                    }
                }
            }
            else{
                throw new AirkanException("device type is not valid");
            }
        }
    }
    
    /**
     * Releases the connection in the superclass, then unregisters the callback and cancels pending
     * posts. The state drops to DATA so the stored item can be cast again.
     */
    @Override
    public void takeBack() throws AirkanException{
        Log.d(TAG, "takeBack enter");
        super.takeBack();
        removeVideoCallback();
        synchronized (mState) {
            mState = State.STATE_DATA;
            Log.d(TAG, "takeBack, State:"+mState.toString());
        }
    }
    
    // queries resolution, play status and volume; repeats every 5s up to mInitialQueryTimes
    private void initialQuery() throws AirkanException{
        Log.d(TAG, "initialQuery enter");
        // The counter bounds the repeats. play() resets it to 0; the queries then go out at 0, 5
        // and 10 s, and the call scheduled for 15 s finds the count at 3 and returns.
        if(mInitialQueryCount >= mInitialQueryTimes){
            return;
        }
        mInitialQueryCount ++;
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            try {
                ParcelQueryData pqd = new ParcelQueryData();
                // Each value of 1 asks the service to report that item: resolution, play status
                // and volume.
                pqd.queryresolution = 1;
                pqd.queryplaystatus = 1;
                pqd.queryvolume = 1;
                service.query(mServiceHandle, pqd);
            } catch (RemoteException e) {
                Log.e(TAG, "query error"+e.toString());
                throw new AirkanException("query error"+e.toString());
            } catch(Exception e) {
                Log.e(TAG, "query error"+e.toString());
                throw new AirkanException("query error"+e.toString());
            }
            
            // The next query is scheduled only after this one has been sent. A failed query throws
            // and breaks the chain.
            mInitialQueryRunnable = new Runnable() {
                
                @Override
                public void run() {
                    try {
                        // Clears the field before running again, so removePost does not try to
                        // cancel a runnable that has already fired.
                        mInitialQueryRunnable = null;
                        initialQuery();
                    } catch (AirkanException e) {
                        e.printStackTrace();
                    }
                }
            };
            mHandler.postDelayed(mInitialQueryRunnable, 5000);
        }
        else{
            Log.e(TAG, "initialQuery, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("initialQuery, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * Resumes remote playback. The mirror is marked as playing and not paused before the resume is
     * sent.
     */
    public void start() throws AirkanException{
        Log.d(TAG, "start enter");
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            mVCDStatRemote.setPlaying(true);
            mVCDStatRemote.setPausing(false);
            // Runs later on mHandler. A failed resume is only logged, so the mirror may disagree
            // with the remote player until the next status report.
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        Log.i(TAG, "to start");
                        service.resume(mServiceHandle);
                    } catch (RemoteException e) {
                        Log.e(TAG, "resume error"+e.toString());
                    } catch(Exception e) {
                        Log.e(TAG, "resume error"+e.toString());
                    }
                }
            });
        }
        else{
            Log.e(TAG, "start, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("start, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * Sends the stored item to the remote player. Checks run on the calling thread, while the send
     * itself runs on mHandler.
     */
    private void play() throws AirkanException{
        Log.d(TAG, "play enter");
        if(null == mVideoMetaData){
            Log.w(TAG, "no video data");
            throw new AirkanException("no video data");
        }
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            mVCDStatRemote.setPlaying(true);
            mVCDStatRemote.setPausing(false);
            mHandler.post(new Runnable() {
                public void run() {
                    // When SP parameters are set, their JSON text is sent with playSp. Otherwise
                    // the basic info, the URL list and the media info are wrapped as parcels.
                    JSONObject spPara = mVideoMetaData.getSpParameters();
                    if(null != spPara){
                        String paramaters = spPara.toString();
                        Log.i(TAG, "to play - "+paramaters);
                        try {
                            service.playSp(mServiceHandle, paramaters);
                        } catch (RemoteException e) {
                            Log.e(TAG, "play error"+e.toString());
                        } catch(Exception e) {
                            Log.e(TAG, "play error"+e.toString());
                        }
                    } else {
                        int length = mVideoMetaData.getPlaylength();
                        String url = mVideoMetaData.getURL();
                        String title = mVideoMetaData.getTitle();
                        // The start offset is taken from mVCDPlayPostCtrl, which setVideoURI
                        // loaded with the requested position.
                        int pos = mVCDPlayPostCtrl.getPosition();
                        Log.i(TAG, "To play:"+title+" url:"+url+" play length:"+length+" start:"+pos);
                        VideoBasicInfo vbi = mVideoMetaData.getVideoBasicInfo();
                        vbi.position = pos;
                        ParcelVideoBasicInfo pvbi = new ParcelVideoBasicInfo(vbi);
                        List<ParcelVideoURL> pvul = new ArrayList<ParcelVideoURL>();
                        ArrayList<VideoURL> vul = mVideoMetaData.getVideoUrlList();
                        // Each VideoURL is wrapped one to one, so an empty list is sent as an
                        // empty list.
                        for(int i=0; i<vul.size(); i++){
                            pvul.add(new ParcelVideoURL(vul.get(i)));
                        }
                        ParcelEvlerioVideoInfo pdvi = new ParcelEvlerioVideoInfo(mVideoMetaData.getEvlerioVideoInfo());
                        try {
                            if(mIsMusic){
                                service.musicPlay(mServiceHandle, pvbi, pvul, pdvi);
                            }
                            else{
                                service.play(mServiceHandle, pvbi, pvul, pdvi);
                            }
                        } catch (RemoteException e) {
                            Log.e(TAG, "play error"+e.toString());
                        } catch(Exception e) {
                            Log.e(TAG, "play error"+e.toString());
                        }
                    }
                    // Runs after the play call in the same runnable, whether or not that call
                    // succeeded. Resetting the count gives each play a full set of queries.
                    mInitialQueryCount = 0;
                    try {
                        initialQuery();
                    } catch (AirkanException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else{
            Log.e(TAG, "play, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("play, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * Called when the remote side confirms playTo. The listener is notified before the state moves
     * to INITIALIZED.
     */
    void onPlayToSuccess(){
        Log.d(TAG, "onPlayToSuccess enter");
        if(null != mOnVideoEventListener){
            Log.i(TAG, "inform app playTo success");
            mOnVideoEventListener.onPlayToSuccess();
        }
        synchronized (mState) {
            mState = State.STATE_INITIALIZED;
            Log.d(TAG, "onPlayToSuccess, State:"+mState.toString());
        }
    }
    
    /**
     * Loads the item and leaves it paused. play() queues the play first, so the pause posted here
     * reaches the service after it.
     */
    private void prepare() throws AirkanException{
        Log.d(TAG, "prepare enter");
        play();
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            // The mirror ends up as playing and paused, overriding the flags play() just wrote.
            mVCDStatRemote.setPlaying(true);
            mVCDStatRemote.setPausing(true);
            mHandler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "to prepare");
                    try {
                        service.pause(mServiceHandle);
                    } catch (RemoteException e) {
                        Log.e(TAG, "prepare error"+e.toString());
                    } catch(Exception e) {
                        Log.e(TAG, "prepare error"+e.toString());
                    }
                }
            });
        }
        else{
            Log.e(TAG, "prepare, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("prepare, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * Stops remote playback. The mirror flags are cleared at once, before the remote call.
     */
    public void stop() throws AirkanException{
        Log.d(TAG, "stop enter");
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            mVCDStatRemote.setPlaying(false);
            mVCDStatRemote.setPausing(false);
            mHandler.post(new Runnable() {
                public void run() {
                    Log.i(TAG, "to stop");
                    // The state is checked when the runnable runs rather than when stop() is
                    // called. In IDLE, DATA or EEEOR nothing is sent and the state is kept.
                    synchronized (mState) {
                        if(State.STATE_IDLE == mState || State.STATE_DATA == mState || State.STATE_EEEOR == mState){
                            Log.w(TAG, "not in working state");
                            return;
                        }
                    }
                    try {
                        service.stop(mServiceHandle);
                        synchronized (mState) {
                            // STOPPED is set only after the remote stop call returns without an
                            // exception.
                            mState = State.STATE_STOPPED;
                            Log.d(TAG, "stop, State:"+mState.toString());
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "stop error"+e.toString());
                    } catch(Exception e) {
                        Log.e(TAG, "stop error"+e.toString());
                    }
                }
            });
        }
        else{
            Log.e(TAG, "stop, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("stop, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * While connecting, retries every second up to mInitialQueryTimes times. With 3, a pause that
     * is still blocked after the third retry is dropped without any further attempt.
     */
    private void postPause(){
        // Once connecting has ended, the wait is over and the pause is sent through pause().
        if(!mIsConnecting) {
            try {
                pause();
            } catch (AirkanException e) {
                e.printStackTrace();
            }
        } else {
            if(mPauseWaitCount < mInitialQueryTimes) {
                mPauseWaitCount++;
                mPauseRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mPauseRunnable = null;
                        Log.i(TAG, "connecting, wait");
                        postPause();
                    }
                };
                mHandler.postDelayed(mPauseRunnable, 1000);
            }
        }
    }
    
    /**
     * Pauses remote playback. During a connection it does not throw; it hands off to postPause and
     * returns.
     */
    public void pause() throws AirkanException{
        if(mIsConnecting) {
            Log.i(TAG, "connecting, wait");
            // Each new pause request restarts the retry budget from 0.
            mPauseWaitCount = 0;
            postPause();
            return;
        }
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            // Paused is represented as playing true together with pausing true, the same pair that
            // playStatusChange reads.
            mVCDStatRemote.setPlaying(true);
            mVCDStatRemote.setPausing(true);
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        Log.i(TAG, "to pause");
                        service.pause(mServiceHandle);
                    } catch (RemoteException e) {
                        Log.e(TAG, "pause error"+e.toString());
                    } catch(Exception e) {
                        Log.e(TAG, "pause error"+e.toString());
                    }
                }
            });
        }
        else{
            Log.e(TAG, "pause, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("pause, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }

      
        
    /**
     * Returns -1 unless the state is STARTED or PAUSED. Otherwise it returns the last duration the
     * remote side reported.
     */
    public int getDuration(){
        synchronized (mState) {
            if(State.STATE_STARTED != mState &&
                    State.STATE_PAUSED != mState) {
                Log.d(TAG, "getDuration, State:"+mState.toString());
                return -1;
            }
        }
        Log.d(TAG, "getDuration:"+mVCDStatRemote.getDuration());
        return mVCDStatRemote.getDuration();
    }
    
    
    /**
     * Returns -1 only in IDLE or EEEOR. In DATA it returns the start position that setVideoURI
     * stored, because the mirror was loaded with it.
     */
    public int getCurrentPosition(){
        synchronized (mState) {
            if(State.STATE_IDLE == mState ||
                    State.STATE_EEEOR == mState){
                Log.d(TAG, "getCurrentPosition, State:"+mState.toString());
                return -1;
            }
        }
        Log.d(TAG, "getCurrentPosition:"+mVCDStatRemote.getPosition());
        return mVCDStatRemote.getPosition();
    }
    
    /**
     * Clamps the target, records it locally and opens the 3 s seek window before the remote seek
     * is sent.
     */
    public void seekTo(int pos) throws AirkanException{
        Log.d(TAG, "to seek to:"+pos);
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            final int p;
            // Clamps the target to 0..duration. With a duration of 120000, a target of 150000
            // becomes 120000 and a target of -5 becomes 0. While the duration is still 0, every
            // seek becomes 0.
            if(pos <= 0){
                p = 0;
            } else if(pos > mVCDStatRemote.getDuration()){
                p = mVCDStatRemote.getDuration();
            } else {
                p =  pos;
            }
            // The mirror shows the target at once. startSeekPostTimer keeps remote position
            // reports from overwriting it for 3 s.
            mVCDStatRemote.setPosition(p);
            startSeekPostTimer();
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        Log.i(TAG, "to seek to:"+p);
                        service.seek(mServiceHandle, p);
                    } catch (RemoteException e) {
                        Log.e(TAG, "seekTo error"+e.toString());
                    } catch(Exception e) {
                        Log.e(TAG, "seekTo error"+e.toString());
                    }
                }
            });
        }
        else{
            Log.e(TAG, "seekTo, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("seekTo, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * Returns false in IDLE, DATA and EEEOR without asking the mirror. In any other state it
     * reports the mirror's playing flag.
     */
    public boolean isPlaying(){
        synchronized (mState) {
            if(State.STATE_IDLE == mState ||
                    State.STATE_DATA == mState ||
                    State.STATE_EEEOR == mState){
                Log.d(TAG, "isPlaying, State:"+mState.toString());
                return false;
            }
        }
        Log.d(TAG, "playing:"+mVCDStatRemote.isPlaying());
        return mVCDStatRemote.isPlaying();
    }
    
    /**
     * These capability checks return fixed answers and never query the remote side.
     */
    int getBufferPercentage(){
        Log.d(TAG, "getBufferPercentage");
        return 0;
    }
    
    boolean canPause(){
        Log.d(TAG, "canPause");
        return true;
    }
    
    boolean canSeekBackward(){
        Log.d(TAG, "canSeekBackward");
        return true;
    }
    
    boolean canSeekForward(){
        Log.d(TAG, "canSeekForward");
        return true;
    }
    
    /**
     * Stores the byte form of the resolution in the mirror, then sends it. A send failure is only
     * logged.
     */
    public void setResolution(VideoResolution.Resolution resolution) throws AirkanException{
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            final byte breso = VideoResolution.enumResolutionToByte(resolution);
            mVCDStatRemote.setResolution(breso);
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        Log.d(TAG, "to set resolution to:"+breso);
                        service.setResolution(mServiceHandle, breso);
                    } catch (RemoteException e) {
                        Log.e(TAG, "setResolution error"+e.toString());
                    } catch(Exception e) {
                        Log.e(TAG, "setResolution error"+e.toString());
                    }
                }
            });
        }
        else{
            Log.e(TAG, "setResolution, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("setResolution, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * The sum is computed as an int, so it cannot wrap around before the clamp to VOLUME_BYTE_MAX.
     * The result then goes through setVolume.
     */
    void increaseVolume(byte percent){
        Log.d(TAG, "increaseVolume enter");
        byte current = mVCDStatRemote.getVolume();
        int newvol = current + percent;
        if(newvol > Constant.VOLUME_BYTE_MAX){
            newvol = Constant.VOLUME_BYTE_MAX;
        }
        try {
            // The byte is turned back into a float so that setVolume's range check applies. Its
            // exceptions are printed and not passed on.
            setVolume(byteVolumeToFloat((byte)newvol));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Lowers the volume by the given step, clamped at VOLUME_BYTE_MIN. The result then goes
     * through setVolume.
     */
    void decreaseVolume(byte percent){
        Log.d(TAG, "decreaseVolume enter");
        byte current = mVCDStatRemote.getVolume();
        byte newvol = (byte)(current - percent);
        if(newvol < Constant.VOLUME_BYTE_MIN){
            newvol = Constant.VOLUME_BYTE_MIN;
        }
        try {
            setVolume(byteVolumeToFloat(newvol));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns -1f in IDLE or DATA. In EEEOR and every other state it returns the mirrored volume
     * as a float.
     */
    public float getVolume(){
        synchronized (mState) {
            if(State.STATE_IDLE == mState ||
                    State.STATE_DATA == mState){
                Log.d(TAG, "getVolume, State:"+mState.toString());
                return -1f;
            }
        }
        return byteVolumeToFloat(mVCDStatRemote.getVolume());
    }
    
    /**
     * Checks that the float lies within VOLUME_FLOAT_MIN..VOLUME_FLOAT_MAX before any conversion.
     * It then mirrors and sends the byte form.
     */
    public void setVolume(float fVolume) throws IllegalArgumentException, AirkanException{
        if(fVolume < Constant.VOLUME_FLOAT_MIN || fVolume > Constant.VOLUME_FLOAT_MAX){
            throw new IllegalArgumentException("volume must in range [0f, 1f]");
        }
        final byte volume = floatVolumeToByte(fVolume);
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        final IAirkanClientService service = mAirkanDeviceManager.getService();
        if(null != service){
            mVCDStatRemote.setVolume(volume);
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        Log.i(TAG, "to set volume to:"+volume);
                        service.setVolume(mServiceHandle, volume);
                    } catch (RemoteException e) {
                        Log.e(TAG, "setVolume error"+e.toString());
                    } catch(Exception e) {
                        Log.e(TAG, "setVolume error"+e.toString());
                    }
                }
            });
        }
        else{
            Log.e(TAG, "setVolume, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
            throw new AirkanException("setVolume, Service not bounded. call DeviceManager.open() first and wait for onOpened().");
        }
    }
    
    /**
     * Called with status from the remote side. The mirror is updated before the listener check, so
     * the flags stay current even without a listener.
     */
    void playStatusChange(boolean playing, boolean pausing){
        Log.d(TAG, "playStatusChange enter");
        boolean oldplaying = mVCDStatRemote.playing();
        boolean oldpausing = mVCDStatRemote.pausing();
        mVCDStatRemote.setPlaying(playing);
        mVCDStatRemote.setPausing(pausing);
        if(null == mOnVideoEventListener){
            Log.e(TAG, "video event listener is not available, ignore");
            return;
        }
        Log.d(TAG, "status change, old playing:"+oldplaying + " new playing:"+playing + " old pausing:"+oldpausing+" new pausing:"+pausing);
        // Transition table. From playing: playing to playing notifies onStarted on a change from
        // paused to running and onPaused on the reverse. Any move to not playing notifies
        // onStopped and sets STOPPED. From not playing: a change to playing without pausing
        // notifies onStarted, and every other case does nothing.
        if(oldplaying) {
            if(playing) {
                // paused - started;   started - paused
                if(oldpausing) {
                    if(pausing) {
                        Log.d(TAG, "not changed, do nothing. old pausing:"+oldpausing+" new pausing:"+pausing);
                    }
                    else {
                        Log.i(TAG, "inform on started");
                        mOnVideoEventListener.onStarted();
                    }
                }
                else {
                    if(pausing) {
                        Log.i(TAG, "inform on paused");
                        mOnVideoEventListener.onPaused();
                    }
                    else {
                        Log.d(TAG, "not changed, do nothing. old pausing:"+oldpausing+" new pausing:"+pausing);
                    }
                }
            }
            else
            {
                // paused - stopped;   started - stopped
                Log.i(TAG, "inform on stopped");
                // The listener hears about the stop before the state becomes STOPPED.
                mOnVideoEventListener.onStopped();
                synchronized (mState) {
                    mState = State.STATE_STOPPED;
                    Log.d(TAG, "onStopped, State:"+mState.toString());
                }
            }
        }
        else {
            // A move from stopped to playing and paused is not reported, which matches prepare()
            // loading the item paused.
            if(playing) {
                // stopped - started
                if(pausing) {
                    Log.d(TAG, "not changed, do nothing. old pausing:"+oldpausing+" new pausing:"+pausing);
                }
                else {
                    Log.i(TAG, "inform on started");
                    mOnVideoEventListener.onStarted();
                }
            } else {
                // stopped-stopped
                Log.d(TAG, "not changed, do nothing. old playing:"+oldplaying+" new playing:"+playing);
            }
        }
    }
    
    /**
     * Any positive duration moves the state to STARTED, whatever the state was before. A zero or
     * negative duration is stored but leaves the state alone.
     */
    void updateDuration(int duration){
        Log.d(TAG, "updateDuration enter");
        boolean changed = mVCDStatRemote.getDuration() != duration;
        mVCDStatRemote.setDuration(duration);
        if(duration > 0){
            synchronized (mState) {
                mState = State.STATE_STARTED;
                Log.d(TAG, "updateDuration, State:"+mState.toString());
            }
        }
        if(null == mOnVideoEventListener){
            Log.e(TAG, "video event listener is not available, ignore");
            return;
        }
        // Notifies only on a change. For example, a report of 5000 followed by 0 notifies with 0,
        // while two reports of 5000 in a row notify once.
        if(changed){
            Log.d(TAG, "duration changed. to inform app");
            mOnVideoEventListener.onDurationUpdated(duration);
        }
    }
    
    /**
     * Ignored in IDLE, DATA and INITIALIZED. It is also ignored during the seek window, which
     * keeps a fresh seek target from being replaced.
     */
    void updatePosition(int pos){
        Log.d(TAG, "updatePosition");
        synchronized (mState) {
            if(State.STATE_IDLE == mState ||
                    State.STATE_DATA == mState ||
                    State.STATE_INITIALIZED == mState){
                Log.i(TAG, "not in playing state, not need to update position");
                return;
            }
        }
        if(!mIsSeekPost){
            mVCDStatRemote.setPosition(pos);
        }
    }
    
    /**
     * Always stores the reported byte. The listener hears about it, as an enum, only when the
     * value changed.
     */
    void updateResolution(byte resolution){
        Log.d(TAG, "updateResolution enter");
        boolean changed = mVCDStatRemote.getResolution() != resolution;
        mVCDStatRemote.setResolution(resolution);
        if(null == mOnVideoEventListener){
            Log.e(TAG, "video event listener is not available, ignore");
            return;
        }
        if(changed){
            Log.i(TAG, "resolution change, to refresh");
            mOnVideoEventListener.onResolutionChanged(VideoResolution.byteResolutionToEnum(resolution));
        }
    }
    
    /**
     * Always stores the reported byte. The listener hears about it, as a float, only when the
     * value changed.
     */
    void updateVolume(byte volume){
        Log.d(TAG, "updateVolume:"+volume);
        boolean changed = mVCDStatRemote.getVolume() != volume;
        mVCDStatRemote.setVolume(volume);
        if(null == mOnVideoEventListener){
            Log.e(TAG, "video event listener is not available, ignore");
            return;
        }
        if(changed){
            Log.i(TAG, "volume change, to refresh");
            mOnVideoEventListener.onVolumeUpdated(byteVolumeToFloat(volume));
        }
    }
    
    /**
     * Reports the event to the listener and moves to EEEOR. Without a listener it returns early
     * and the state is left unchanged.
     */
    void error(String event){
        Log.d(TAG, "error enter");
        if(null == mOnVideoEventListener){
            Log.e(TAG, "video event listener is not available, ignore");
            return;
        }
        mOnVideoEventListener.onError(event);
        synchronized (mState) {
            mState = State.STATE_EEEOR;
            Log.d(TAG, "error, State:"+mState.toString());
        }
    }
    
    /**
     * The remote playing window was closed. With a listener set, the state returns to DATA so the
     * item can be cast again; without one, nothing changes.
     */
    @Override
    void onReleased(){
        Log.i(TAG, "tv playing window released");
        if(null == mOnVideoEventListener){
            Log.e(TAG, "video event listener is not available, ignore");
            return;
        }
        mOnVideoEventListener.onReleased();
        synchronized (mState) {
            mState = State.STATE_DATA;
            Log.d(TAG, "onReleased, State:"+mState.toString());
        }
    }
    
    /**
     * Notifies the listener, falls back to DATA and then stops the HTTP server. Without a listener
     * it returns before any of these steps.
     */
    @Override
    void onDisconnected(){
        Log.i(TAG, "network disconnected");
        if(null == mOnVideoEventListener){
            Log.e(TAG, "video event listener is not available, ignore");
            return;
        }
        mOnVideoEventListener.onDisconnected();
        synchronized (mState) {
            mState = State.STATE_DATA;
            Log.d(TAG, "onDisconnected, State:"+mState.toString());
        }
        try {
            // Failures to stop the server are printed and not passed on, so the state change above
            // still holds.
            stopHttpd();
        } catch (AirkanException e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Starts a new 3 s seek window and cancels the old one, so only the latest seek counts. Seeks
     * at 0 s and 2 s keep mIsSeekPost true until 5 s.
     */
    private void startSeekPostTimer(){
        Log.d(TAG, "startSeekPostTimer enter");
        mIsSeekPost = true;
        if(mSeekPostTimerTask != null){
            mSeekPostTimerTask.cancel();
            mSeekPostTimerTask = null;
        }
        if(mSeekPostTimer != null){
            mSeekPostTimer.cancel();
            mSeekPostTimer.purge();
            mSeekPostTimer = null;
        }
        final Timer timer = new Timer();
        mSeekPostTimer = timer;
        // Runs on the Timer's own thread, not on mHandler. It clears the flag and then cancels its
        // timer so that the timer thread ends.
        mSeekPostTimerTask = new TimerTask() {    
            @Override
            public void run() {
                mIsSeekPost = false;
                timer.cancel();
                Log.d(TAG, "after seek complete");
            }
        };
        mSeekPostTimer.schedule(mSeekPostTimerTask, 3000);
    }
    
    /**
     * Scales by VOLUME_BYTE_MAX_SECOND and rounds to the nearest whole step. There is no clamp
     * here; setVolume checks the range before it calls this.
     */
    private byte floatVolumeToByte(float fVolume){
        return (byte)Math.round(fVolume * Constant.VOLUME_BYTE_MAX_SECOND);
    }
    
    /**
     * Inverse of floatVolumeToByte, with the result capped at VOLUME_FLOAT_MAX.
     */
    private float byteVolumeToFloat(byte bVolume){
        float fVolume = (float) bVolume / Constant.VOLUME_BYTE_MAX_SECOND;
        if(fVolume > Constant.VOLUME_FLOAT_MAX){
            fVolume= Constant.VOLUME_FLOAT_MAX;
        }
        return fVolume;
    }
    
    /**
     * Throws when the device manager or the HTTP service is missing. A RemoteException from the
     * start call is only printed, so the caller goes on without knowing.
     */
    private void startHttpd() throws AirkanException{
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        IHttpService httpService = mAirkanDeviceManager.getHttpService();
        if(null == httpService){
            throw new AirkanException("Http Service is not ready.");
        }
        try {
            httpService.startHttpd();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Mirrors startHttpd: a missing service throws, while a remote failure is only printed.
     */
    private void stopHttpd() throws AirkanException{
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        IHttpService httpService = mAirkanDeviceManager.getHttpService();
        if(null == httpService){
            throw new AirkanException("Http Service is not ready.");
        }
        try {
            httpService.stopHttpd();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Closes the HTTP session with the same error handling as startHttpd.
     */
    void closeHttpSession() throws AirkanException{
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        IHttpService httpService = mAirkanDeviceManager.getHttpService();
        if(null == httpService){
            throw new AirkanException("Http Service is not ready.");
        }
        try {
            httpService.closeHttpSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Asks the HTTP service to turn a local path into a served URL. Returns null on a
     * RemoteException, which setVideoURI then reports as a missing IP address.
     */
    String formatUrl(String urlString) throws AirkanException{
        if(null == mAirkanDeviceManager){
            throw new AirkanException("device manager is null");
        }
        IHttpService httpService = mAirkanDeviceManager.getHttpService();
        if(null == httpService){
            throw new AirkanException("Http Service is not ready.");
        }
        try {
            return httpService.formatUrl(urlString);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    private boolean isLocal(String urlString) throws AirkanException{
        boolean ret = false;
        String lowerCase = urlString.toLowerCase();
        if (lowerCase.startsWith("http://")) {
            Log.i(TAG, "http");
        } 
        else if (lowerCase.startsWith("music://")) {
            Log.i(TAG, "music");
        }
        else if (urlString.startsWith("/")) {
            ret = true;
            Log.i(TAG, "local file");
        } 
        else {
            throw new AirkanException("not supported url");
        }
        return ret;
    }
    
    /**
     * Receives notices from the device manager. Only the public listener constructor registers it.
     */
    class InternalListener implements DeviceManager.IInternalListener{

        @Override
        public void onClosed() {
            Log.i(TAG, "InternalListener, to stop http server");
            mHandler.post(new Runnable() {
                
                @Override
                public void run() {
                }
            });
        }

    }
    
    /**
     * The only names setSpName accepts, compared ignoring case.
     */
    static final public String SPNAME_SOHU = "sohu";
    static final public String SPNAME_QIYI = "qiyi";
    static final public String SPNAME_TENCENT = "tencent";
    
    /**
     * onReleased and onDisconnected, which this class also calls, are not declared here, so they
     * come from the extended connection listener.
     */
    public interface OnVideoEventListener extends ConnectionManager.OnConnectionStatusChangeListener {
        // call back when playTo success
        void onPlayToSuccess();
        
        // call back when playing stop
        void onStopped();
        
        // call back when video start
        void onStarted();
        
        // call back when video pause
        void onPaused();
        
        // call back when duration is updated
        void onDurationUpdated(int nDuration);
        
        // call back when video volume is updated
        void onVolumeUpdated(float fVolume);
        
       // call back when video resolution is updated
        void onResolutionChanged(VideoResolution.Resolution resolution);
        
        // call back when error happen with event
        void onError(String event);
    }

    /**
     * Turns a Uri into a path or URL for setVideoURI. Content URIs are resolved to a file path
     * through the MediaStore DATA column of the first row, and a null cursor or no row gives null. Uris
     * without a scheme, and with any unrecognised scheme, are passed through as their string form.
     */
    protected String parseUri(Context context, Uri uriString) {
        // A null Uri gives null, which the Context overload of setVideoURI turns into "url is not
        // valid".
        if (uriString == null)
            return null;
        String ret = null;
        if (uriString.getScheme() == null) {
            Log.i(TAG, "no scheme");
            ret = uriString.toString();
        } else if (uriString.getScheme().equals(
                ContentResolver.SCHEME_CONTENT)) {
            Log.i(TAG, "content uri");
            String[] cols = new String[] { MediaStore.Video.VideoColumns.DATA };
            String selection = null;
            String[] selectionArgs = null;

            // Asks only for the DATA column, with no selection or sort order. A provider that
            // returns no cursor gives null.
            Cursor cursor = context.getContentResolver().query(uriString, cols,
                    selection, selectionArgs, null);
            if (cursor == null)
                return null;
            try {
                int columnIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                // Only the first row is read. An empty result leaves ret null.
                if (cursor.moveToFirst())
                    ret = cursor.getString(columnIndex);
            } finally {
                // The cursor is closed even when getColumnIndexOrThrow throws because the column
                // is missing.
                cursor.close();
            }
        } else if (uriString.getScheme()
                .equals(ContentResolver.SCHEME_FILE)) {
            Log.i(TAG, "file uri");
            ret = uriString.getPath();
        } else if (uriString.getScheme().equals("http")
                || uriString.getScheme().equals("https")) {
            Log.i(TAG, "file http/https");
            ret = uriString.toString();
        } else {
            Log.e(TAG, "scheme not match" + uriString.getScheme());
            ret = uriString.toString();
        }
        Log.i(TAG, String.valueOf(ret));

        return ret;
    }
}
