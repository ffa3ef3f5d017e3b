/*
 * Gathers what is needed to play one video: basic info, a list of per-resolution URLs, Evlerio
 * media info, a chosen resolution, a source byte and two optional JSON parameter sets. URL and
 * header lookups prefer the explicit values in the basic info and otherwise search the list by the
 * current resolution, which getURL may reset to the highest listed one. Title, length and device
 * name accessors read and write straight through to the held basic-info object. Calling getURL
 * before getHeader keeps both lookups on the same resolution.
 */
package com.evlerio.airkan.common.video;

import com.evlerio.airkan.common.Constant;
import com.evlerio.airkan.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoMetaData {

    private String TAG = "VMD";
    private VideoBasicInfo mVideoBasicInfo = new VideoBasicInfo();
    private ArrayList<VideoURL> mVideoURLList = new ArrayList<VideoURL>();
    private EvlerioVideoInfo mEvlerioVideoInfo = new EvlerioVideoInfo();
    /**
     * Starts as auto; getURL replaces it with a list value when the current one matches no entry.
     */
    private byte mResolution = Constant.VIDEO_RESLOLUTION_AUTO;
    private byte mSource = 1;
    private JSONObject mSpParameters = null;
    private JSONObject mMusicParameters = null;

    public VideoMetaData() {

    }

    public VideoMetaData(VideoBasicInfo vbi) {
        // Stores the caller's object itself, not a copy, so the setters below also change the
        // caller's object; the getters dereference it, so a null here makes them throw
        // NullPointerException.
        mVideoBasicInfo = vbi;
    }

    public VideoMetaData(VideoBasicInfo vbi, ArrayList<VideoURL> vul) {
        mVideoBasicInfo = vbi;
        // Copies the entries into this object's own list, so later changes to vul are not seen
        // here; a null vul throws NullPointerException.
        for (int i = 0; i < vul.size(); i++) {
            mVideoURLList.add(vul.get(i));
        }
    }

    public VideoMetaData(VideoBasicInfo vbi, List<VideoURL> vul) {
        mVideoBasicInfo = vbi;
        // Same copying as the ArrayList overload, for any List.
        for (int i = 0; i < vul.size(); i++) {
            mVideoURLList.add(vul.get(i));
        }
    }

    public VideoMetaData(VideoBasicInfo vbi, EvlerioVideoInfo dvi) {
        mVideoBasicInfo = vbi;
        mEvlerioVideoInfo = dvi;
    }

    /**
     * Basic info stays an empty default object here, so getURL falls through to the URL list and
     * logs an error if Evlerio info is not valid.
     */
    public VideoMetaData(JSONObject parameters) {
        mSpParameters = parameters;
    }

    public byte getResolution() {
        Log.d(TAG, "resolution:" + mResolution);
        return mResolution;
    }

    public void setResolution(byte resolution) {
        Log.d(TAG, "resolution:" + resolution);
        mResolution = resolution;
    }

    /**
     * Scans every list entry and keeps the largest resolution byte, never going below SD, then
     * stores it as the current resolution. Example: entries at SD and HD give HD, and an empty
     * list gives SD. If every entry is below SD, the result matches none of them and the follow-up
     * lookup in getURL returns null.
     */
    public byte calcResolution() {
        // start from standard definition and pick the highest available
        mResolution = Constant.VIDEO_RESLOLUTION_SD;
        for (int i = 0; i < mVideoURLList.size(); i++) {
            VideoURL vu = mVideoURLList.get(i);
            if (mResolution < vu.resolution) {
                mResolution = vu.resolution;
            }
        }
        Log.d(TAG, "resolution:" + mResolution);
        return mResolution;
    }

    public byte getSource() {
        return mSource;
    }

    public void setSource(byte source) {
        mSource = source;
    }

    public int getPlaylength() {
        Log.d(TAG, "len:" + mVideoBasicInfo.playlength);
        return mVideoBasicInfo.playlength;
    }

    public void setPlaylength(int playlength) {
        Log.d(TAG, "len:" + playlength);
        mVideoBasicInfo.playlength = playlength;
    }

    public int getPosition() {
        Log.d(TAG, "position:" + mVideoBasicInfo.position);
        return mVideoBasicInfo.position;
    }

    public String getTitle() {
        Log.d(TAG, "title:" + mVideoBasicInfo.title);
        return mVideoBasicInfo.title;
    }

    public void setTitle(String title) {
        Log.d(TAG, "title:" + title);
        mVideoBasicInfo.title = title;
    }

    public String getDeviceName() {
        Log.d(TAG, "deviceName:" + mVideoBasicInfo.deviceName);
        return mVideoBasicInfo.deviceName;
    }

    public void setDeviceName(String deviceName) {
        Log.d(TAG, "title:" + deviceName);
        mVideoBasicInfo.deviceName = deviceName;
    }

    /**
     * An explicit URL in the basic info wins over the list. The default 4 usually matches no list
     * entry, so the first call falls back to calcResolution and so changes mResolution. With no
     * list and valid Evlerio info, it returns null without logging an error.
     */
    public String getURL() {
        String url = null;
        if (null != mVideoBasicInfo.url) {
            url = mVideoBasicInfo.url;
        } else if (mVideoURLList.size() > 0) {
            url = getUrlByResolution(mResolution);
            if (null == url) {
                calcResolution();
                Log.d(TAG, "calc done");
                // The second lookup uses the highest listed resolution, so it finds an entry
                // unless all entries are below SD.
                url = getUrlByResolution(mResolution);
            }
        } else if (!mEvlerioVideoInfo.valid) {
            Log.e(TAG, "no valid url");
        }
        Log.v(TAG, "url:" + url);
        return url;
    }

    /**
     * Same precedence as getURL, but with no recalculation: if no entry matches mResolution the
     * header is null. URL and header are picked separately, so a URL from basic info can pair with
     * a header from the list.
     */
    public String getHeader() {
        String header = null;
        if (null != mVideoBasicInfo.header) {
            header = mVideoBasicInfo.header;
        } else if (mVideoURLList.size() > 0) {
            header = getHeaderByResolution(mResolution);
        } else if (!mEvlerioVideoInfo.valid) {
            Log.e(TAG, "no valid header");
        }
        Log.d(TAG, "header:" + header);
        return header;
    }

    /**
     * Walks the whole list without stopping, so when several entries share a resolution the last
     * one's URL is returned; null when none match.
     */
    public String getUrlByResolution(byte resolution) {
        String url = null;
        for (int i = 0; i < mVideoURLList.size(); i++) {
            VideoURL vu = mVideoURLList.get(i);
            if (resolution == vu.resolution) {
                resolution = vu.resolution;
                url = vu.url;
            }
        }
        return url;
    }

    /**
     * Same last-match rule as getUrlByResolution, returning that entry's header.
     */
    public String getHeaderByResolution(byte resolution) {
        String header = null;
        for (int i = 0; i < mVideoURLList.size(); i++) {
            VideoURL vu = mVideoURLList.get(i);
            if (resolution == vu.resolution) {
                resolution = vu.resolution;
                header = vu.header;
            }
        }
        return header;
    }

    public VideoBasicInfo getVideoBasicInfo() {
        return mVideoBasicInfo;
    }

    /**
     * Returns its argument; the old object is dropped, not changed.
     */
    public VideoBasicInfo setVideoBasicInfo(VideoBasicInfo vbi) {
        mVideoBasicInfo = vbi;
        return vbi;
    }

    /**
     * Returns the live internal list; changes made through it affect later lookups.
     */
    public ArrayList<VideoURL> getVideoUrlList() {
        return mVideoURLList;
    }

    public void clearVideoUrlList() {
        mVideoURLList.clear();
    }

    /**
     * Appends without checking for duplicates and always returns 0.
     */
    public int addVideoURL(VideoURL vu) {
        mVideoURLList.add(vu);
        return 0;
    }

    public EvlerioVideoInfo getEvlerioVideoInfo() {
        return mEvlerioVideoInfo;
    }

    public void setEvlerioVideoInfo(EvlerioVideoInfo dvi) {
        mEvlerioVideoInfo = dvi;
    }

    public JSONObject setSpParameters(JSONObject parameters) {
        mSpParameters = parameters;
        return mSpParameters;
    }

    public JSONObject getSpParameters() {
        return mSpParameters;
    }

    public void setMusicParameters(JSONObject parameters) {
        mMusicParameters = parameters;
    }

    public JSONObject getMusicParameters() {
        return mMusicParameters;
    }

}
