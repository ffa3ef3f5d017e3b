/*
 * Music variant of VideoManager: it marks itself as music with setMusic(true) and stores artist
 * and album before handing the URI to setVideoURI. generateMetadata turns those two fields into a
 * JSON string. The Uri overloads resolve a real URL with parseUri and reuse the string overloads.
 * Next and previous track requests reach the listener only when it implements
 * OnMusicEventListener.
 */
package com.evlerio.airkan.phone.api;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.evlerio.airkan.common.AirkanException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MusicManager extends VideoManager {
    public static  final String TAG = "MusicManager";
    private String mArtist;
    private String mAlbum;
    public MusicManager(String appName,
            DeviceManager deviceMan, OnMusicEventListener ovel) {
        super(appName, deviceMan, ovel);
        setMusic(true);
    }

    public void setMusicURI(String uri, String title, int position, String artist, String album) throws AirkanException  {
    	Log.e(TAG, "setMusicURI title=" + title + ", url="+uri+ ", pos="+ position + ", artist="+ artist + ", album=" + album);
    	// Artist and album are stored before setVideoURI, so any metadata built during that call
    	// already sees them.
    	mArtist = artist;
    	mAlbum = album;
		setVideoURI(uri, title, position);
    }

	public void setMusicURI(String uri, String title, int position)
			throws AirkanException {
		Log.e(TAG, "setMusicURI title=" + title + ", url=" + uri + ", pos="
				+ position);
		// Clears values from an earlier call so they don't leak into this item's metadata.
		mArtist = null;
		mAlbum = null;
		setVideoURI(uri, title, position);
	}

	/**
	 * Returns an empty string when both fields are null; otherwise a JSON object holds only the
	 * non-null fields. For example, artist "A" with no album gives {"artist":"A"}.
	 */
	protected String generateMetadata() {
		String metadata = new String();
		if (mArtist != null || mAlbum != null) {
			Map<String, String> properties = new HashMap<String, String>();
			if (mArtist != null) {
				properties.put("artist", mArtist);
			}
			if (mAlbum != null) {
				properties.put("album", mAlbum);
			}
			metadata = new JSONObject(properties).toString();
			Log.e(TAG, "generateMetadata=" + metadata);
		}

		return metadata;
	}

    Map<String, String> mCachedUrlMap = new HashMap<String, String>();
 
    public void setMusicURI(Context ctx, Uri uri, String title, int position) throws AirkanException{
    	String realurl = parseUri(ctx, uri);
    	Log.e(TAG, "setMusicURI 2 title=" + title + ", url="+realurl+ ", pos="+ position);
    	setMusicURI(realurl, title, position);
    }
    
    public void setMusicURI(Context ctx, Uri uri, String title, int position, String artist, String album) throws AirkanException{
    	String realurl = parseUri(ctx, uri);
    	Log.e(TAG, "setMusicURI 2 title=" + title + ", url="+realurl+ ", pos="+ position + ", artist="+ artist + ", album=" + album);
    	setMusicURI(realurl, title, position, artist, album);
    }

    /**
     * The flag is passed through unchanged. A listener that is only an OnVideoEventListener gets
     * nothing.
     */
    void requestNextMediaItem(int reverseReqFlag)
    {
        Log.d(TAG, "requestNextMediaItem");
        if ( mOnVideoEventListener != null && mOnVideoEventListener instanceof OnMusicEventListener ) 
        {
            ((OnMusicEventListener) mOnVideoEventListener).onRequestNextMusic(reverseReqFlag);
        }
    }
    
   
    
    void requestLastMediaItem(int reverseReqFlag)
    {
        Log.d(TAG, "requestLastMediaItem");
        if ( mOnVideoEventListener != null && mOnVideoEventListener instanceof OnMusicEventListener ) 
        {
            ((OnMusicEventListener) mOnVideoEventListener).onRequestLastMusic(reverseReqFlag);
        }
    }
    
    /**
     * Adds track-navigation callbacks; passing one to the constructor enables requestNextMediaItem
     * and requestLastMediaItem.
     */
    public interface OnMusicEventListener extends OnVideoEventListener {
        
        void onRequestNextMusic(int bFromUser);
        
        void onRequestLastMusic(int bFromUser);
        
    }
}
