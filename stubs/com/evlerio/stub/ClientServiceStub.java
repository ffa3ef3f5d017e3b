/*
 * Stand-in, for tests and the example only: the service app's client service, which finds TVs,
 * connects to them and plays on them. Its TVs are a list and a play state; nothing is sent to a
 * real TV. Methods named tv... play the TV's own events.
 */
package com.evlerio.stub;

import com.evlerio.airkan.common.AirkanDef;
import com.evlerio.airkan.common.Constant;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.ServiceData;
import com.evlerio.airkan.common.aidl.ParcelConnectedAppInfo;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.photo.ParcelOfferData;
import com.evlerio.airkan.common.aidl.photo.ParcelPhotoQueryData;
import com.evlerio.airkan.common.aidl.photo.ParcelSliderType;
import com.evlerio.airkan.common.aidl.video.ParcelEvlerioVideoInfo;
import com.evlerio.airkan.common.aidl.video.ParcelQueryData;
import com.evlerio.airkan.common.aidl.video.ParcelReverseRequest;
import com.evlerio.airkan.common.aidl.video.ParcelVideoBasicInfo;
import com.evlerio.airkan.common.aidl.video.ParcelVideoURL;
import com.evlerio.airkan.phone.aidl.IAirkanClientService;
import com.evlerio.airkan.phone.aidl.IDeviceServiceCallback;
import com.evlerio.airkan.phone.aidl.IPhotoServiceCallback;
import com.evlerio.airkan.phone.aidl.IVideoServiceCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientServiceStub extends IAirkanClientService.Stub {
    public static final String TYPE = "_airkan._tcp.local.";
    static final int PULL_COUNT = 3;

    public final TvList tvs = new TvList();
    private IDeviceServiceCallback mDeviceCallback;
    private IVideoServiceCallback mVideoCallback;
    private IPhotoServiceCallback mPhotoCallback;

    // what was last played
    public int serviceType = Constant.SERVICE_TYPE_NULL;
    public ParcelVideoBasicInfo basicInfo;
    public List<ParcelVideoURL> urls;
    public ParcelEvlerioVideoInfo videoInfo;
    public String spParameters;

    // the TV's play state
    public boolean playing, pausing;
    public int position, duration;
    public byte resolution = Constant.VIDEO_RESLOLUTION_SD;
    public byte volume = 0;

    // the TV's photos: their bytes and formats by handle, the one shown, the session and view
    public final Map<Integer, byte[]> photos = new ConcurrentHashMap<Integer, byte[]>();
    public final Map<Integer, Integer> formats = new ConcurrentHashMap<Integer, Integer>();
    public int shownPhoto = -1;
    public boolean photoSession = false;
    public int slideshowType = -1;
    public int[] viewSize;
    public float viewScale;

    /** A TV's TXT payload as discovery gives it: each key=value segment prefixed by its length. */
    public static String txt(String... segments) {
        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            sb.append((char) s.length()).append(s);
        }
        return sb.toString();
    }

    public void addTv(String name, String type, String extraText) {
        final ParcelDeviceData added = tvs.add(name, type, extraText);
        Remote.later(() -> { if (null != mDeviceCallback) mDeviceCallback.onDeviceAdded(added); });
    }

    public void removeTv(String name) {
        final ParcelDeviceData removed = tvs.remove(name);
        Remote.later(() -> { if (null != mDeviceCallback) mDeviceCallback.onDeviceRemoved(removed); });
    }

    /** A Bluetooth speaker that the service app connected by itself. */
    public void connectSpeaker(String name) {
        final ParcelDeviceData speaker = new ParcelDeviceData(name, ServiceData.KBTSpeaker);
        Remote.later(() -> mDeviceCallback.onDeviceConnected(speaker));
    }

    /** The TV reports its position, duration and play status. */
    public void tvReport(int position, int duration) {
        this.position = position;
        this.duration = duration;
        ParcelQueryData report = new ParcelQueryData();
        report.querylen = 1;
        report.querypos = 1;
        report.queryplaystatus = 1;
        answerQuery(report);
    }

    public void tvRelease() {
        Remote.later(() -> {
            if (null != mVideoCallback) mVideoCallback.onReleased();
            if (null != mPhotoCallback) mPhotoCallback.onReleased();
        });
    }

    public void tvDisconnect() {
        Remote.later(() -> {
            if (null != mVideoCallback) mVideoCallback.onDisconnected();
            if (null != mPhotoCallback) mPhotoCallback.onDisconnected();
        });
    }

    public void tvCongestion() {
        Remote.later(() -> mVideoCallback.onNetworkCongestion());
    }

    public void tvInform(final String message) {
        Remote.later(() -> mVideoCallback.inform(message));
    }

    /** The TV asks for the next or previous track, Constant.MUSIC_REVERSE_*. */
    public void tvMusicRequest(byte code) {
        final ParcelReverseRequest request = new ParcelReverseRequest();
        request.musicControl = code;
        Remote.later(() -> mVideoCallback.reverseReq(request));
    }

    @Override
    public int connect(String appName, String deviceName) {
        final int result = tvs.connect(appName, deviceName);
        final int newHandle = tvs.handle;
        Remote.later(() -> {
            if (null != mVideoCallback) mVideoCallback.onAuthReqResponse(newHandle, result);
            if (null != mPhotoCallback) mPhotoCallback.onAuthReqResponse(newHandle, result);
        });
        return 0;
    }

    @Override
    public void disconnect(int handle) {
        Remote.later(() -> { if (null != mVideoCallback) mVideoCallback.onDisconnected(); });
    }

    @Override
    public void release(int handle) {
        playing = false;
        pausing = false;
        Remote.later(() -> { if (null != mVideoCallback) mVideoCallback.onReleased(); });
    }

    @Override
    public void queryDevices(List<ParcelDeviceData> devices) {
        tvs.fill(devices);
    }

    @Override
    public void queryCurrentService(ParcelConnectedAppInfo appInfo) {
        appInfo.AppName = tvs.appName;
        appInfo.mCurrentServiceType = serviceType;
    }

    @Override
    public void registerDeviceCallback(IDeviceServiceCallback callback) {
        mDeviceCallback = callback;
    }

    @Override
    public void removeDeviceCallback() {
        mDeviceCallback = null;
    }

    @Override
    public void registerVideoCallback(IVideoServiceCallback callback) {
        mVideoCallback = callback;
    }

    @Override
    public void removeVideoCallback(IVideoServiceCallback callback) {
        if (mVideoCallback == callback) {
            mVideoCallback = null;
        }
    }

    @Override
    public void registerPhotoCallback(IPhotoServiceCallback callback) {
        mPhotoCallback = callback;
    }

    @Override
    public void removePhotoCallback() {
        mPhotoCallback = null;
    }

    @Override
    public void play(int handle, ParcelVideoBasicInfo basicInfo, List<ParcelVideoURL> urls,
            ParcelEvlerioVideoInfo videoInfo) {
        startPlay(basicInfo, urls, videoInfo, Constant.SERVICE_TYPE_VIDEO, AirkanDef.PLAYCTRL_CODE_PLAY);
    }

    @Override
    public void musicPlay(int handle, ParcelVideoBasicInfo basicInfo, List<ParcelVideoURL> urls,
            ParcelEvlerioVideoInfo videoInfo) {
        startPlay(basicInfo, urls, videoInfo, Constant.SERVICE_TYPE_MUSIC, AirkanDef.PLAYCTRL_CODE_MUSIC_PLAY);
    }

    @Override
    public void playSp(int handle, String parameters) {
        spParameters = parameters;
        startPlay(null, null, null, Constant.SERVICE_TYPE_VIDEO, AirkanDef.PLAYCTRL_CODE_PLAY);
    }

    private void startPlay(ParcelVideoBasicInfo basicInfo, List<ParcelVideoURL> urls,
            ParcelEvlerioVideoInfo videoInfo, int type, final byte code) {
        this.basicInfo = basicInfo;
        this.urls = urls;
        this.videoInfo = videoInfo;
        serviceType = type;
        playing = true;
        pausing = false;
        position = null == basicInfo ? 0 : basicInfo.position;
        final int h = tvs.handle;
        Remote.later(() -> mVideoCallback.onPlayControlResponse(h, code, AirkanDef.PLAYCTRL_RES_SUCCESS, "playing"));
    }

    @Override
    public void stop(int handle) {
        playing = false;
        pausing = false;
    }

    @Override
    public void pause(int handle) {
        pausing = true;
    }

    @Override
    public void resume(int handle) {
        playing = true;
        pausing = false;
    }

    @Override
    public void seek(int handle, int position) {
        this.position = position;
    }

    @Override
    public void setResolution(int handle, byte resolution) {
        this.resolution = resolution;
    }

    @Override
    public void setVolume(int handle, byte volume) {
        this.volume = volume;
    }

    @Override
    public void query(int handle, ParcelQueryData queryData) {
        answerQuery(queryData);
    }

    /** Answers the fields the query asks for, flagged 1, from the TV's state. */
    private void answerQuery(ParcelQueryData asked) {
        final ParcelQueryData result = new ParcelQueryData();
        result.querylen = asked.querylen;
        result.querypos = asked.querypos;
        result.querytitle = asked.querytitle;
        result.queryurl = asked.queryurl;
        result.queryplaystatus = asked.queryplaystatus;
        result.queryresolution = asked.queryresolution;
        result.querysource = asked.querysource;
        result.querymediaid = asked.querymediaid;
        result.queryci = asked.queryci;
        result.queryvolume = asked.queryvolume;
        result.playlength = duration;
        result.position = position;
        result.playing = playing;
        result.pausing = pausing;
        result.resolution = resolution;
        result.volume = volume;
        if (null != basicInfo) {
            result.title = basicInfo.title;
            result.url = basicInfo.url;
        }
        if (null != videoInfo) {
            result.mediaid = videoInfo.mediaID;
            result.ci = videoInfo.ci;
            result.playsource = videoInfo.preferSource;
        }
        final int h = tvs.handle;
        Remote.later(() -> mVideoCallback.onQueryResult(h, result));
    }

    @Override
    public int photoRequest(final int handle, String deviceName) {
        photoSession = true;
        MdnsExtraData extra = new MdnsExtraData();
        ParcelDeviceData device = tvs.device;
        extra.parse(device.extraText);
        final ParcelOfferData offer = new ParcelOfferData();
        offer.dataip = device.ip;
        offer.tcpport = extra.getPhotoSendPort();
        offer.screenWidth = (short) extra.getRemoteScreenWidth();
        offer.screenHeight = (short) extra.getRemoteScreenHeight();
        offer.mDeviceName = device.mName;
        Remote.later(() -> mPhotoCallback.onPhotoOffer(handle, offer));
        return 0;
    }

    @Override
    public int photoShow(final int handle, boolean sliderShow, int sliderType, int photoHandle, boolean typeChanged) {
        int result = AirkanDef.PHOTOCTRL_RES_SUCCESS;
        int[] pull = null;
        if (sliderShow) {
            slideshowType = sliderType;
            pull = new int[PULL_COUNT];
            for (int i = 0; i < PULL_COUNT; i++) {
                pull[i] = shownPhoto + 1 + i;
            }
        } else if (photos.containsKey(photoHandle)) {
            shownPhoto = photoHandle;
        } else {
            result = AirkanDef.PHOTOCTRL_RES_NO_FILE;
        }
        final int code = result;
        final int[] handles = pull;
        Remote.later(() -> {
            mPhotoCallback.onPhotoControlResponse(handle, AirkanDef.PHOTOCTRL_CODE_SHOW, code, "show");
            if (null != handles) mPhotoCallback.onPhotoPull(handles);
        });
        return 0;
    }

    @Override
    public int photoClean(int handle, boolean all, int photoHandle) {
        if (all) {
            photos.clear();
        } else {
            photos.remove(photoHandle);
        }
        return 0;
    }

    @Override
    public int photoQuery(final int handle, ParcelPhotoQueryData queryData) {
        final ParcelPhotoQueryData result = new ParcelPhotoQueryData();
        ParcelSliderType[] types = new ParcelSliderType[0];
        if (1 == queryData.queryslidertype) {
            result.queryslidertype = 1;
            types = new ParcelSliderType[] {sliderType(1, "fade"), sliderType(2, "slide")};
            result.slidertypecount = (byte) types.length;
        }
        if (1 == queryData.checkavailability) {
            result.checkavailability = 1;
            result.checkinghandle = queryData.checkinghandle;
            // as PhotoManager.queryResult reads it: 0 when the TV lacks the photo
            result.status = (byte) (photos.containsKey((int) queryData.checkinghandle) ? 1 : 0);
        }
        result.showinghandle = (short) shownPhoto;
        final ParcelSliderType[] sliderTypes = types;
        Remote.later(() -> mPhotoCallback.onPhotoQueryResult(handle, result, sliderTypes));
        return 0;
    }

    private static ParcelSliderType sliderType(int handle, String title) {
        ParcelSliderType type = new ParcelSliderType();
        type.handle = (byte) handle;
        type.title = title;
        return type;
    }

    @Override
    public int photoClose(int handle) {
        photoSession = false;
        return 0;
    }

    @Override
    public int photoViewSync(int handle, int photoHandle, int[] sizeParam, float scale) {
        shownPhoto = photoHandle;
        viewSize = sizeParam.clone();
        viewScale = scale;
        return 0;
    }
}
