/*
 * Reads a TXT payload made of length-prefixed key=value segments into private fields that the
 * getters then expose. parse first resets every field to its default and then walks the segments
 * in order. On a bad segment it stops and returns false. Fields set from earlier segments keep
 * their new values, and the rest keep their defaults. The getters only reflect the most recent
 * parse call.
 */
package com.evlerio.airkan.common;

/**
 * this class handle extra mdns Text Payload
 */
public class MdnsExtraData {
    private static final String TAG = "MdnsExtraData";
    private int mPhotoSendPort; // photo send port
    private int mRemoteScreenWidth; // remote screen width
    private int mRemoteScreenHeight; // remote screen height
    /**
     * Stays null unless the payload holds a protver segment.
     */
    private Version mRemoteProtVersion; // remote protocol version
    private int mPlatformID; // platform ID
    private String mServerAddress; // server address
    private String mMusicServiceVersion;
    private String mBoxMac;

    /**
     * Stored as the raw text and turned into a number only in getSensorInjectVersion.
     */
    private String mSensorMappingVersion;

    /**
     * parse the extra data filed, and set inner memeber
     *
     * @param extraData the extra data field in a MDNS txt.
     * @return true success, false failed.
     */
    public boolean parse(String extraData) {
        // init variable with default value
        mPhotoSendPort = Constant.PHOTO_TCP_PORT;
        // Defaults are reset on every call, so nothing carries over from an earlier payload. The
        // screen size falls back to 1280 by 720.
        mRemoteScreenWidth = 1280;
        mRemoteScreenHeight = 720;
        mRemoteProtVersion = null;
        mPlatformID = 0;
        mServerAddress = null;
        mMusicServiceVersion = null;
        mBoxMac = null;
        mSensorMappingVersion = null;

        // A null or empty payload is logged and returns true with all defaults in place.
        if (null != extraData && extraData.length() != 0) {
            String segText = null;
            int pos = 0;
            do {
                // each segment is prefixed by one char holding its length
                int len = extraData.charAt(pos);

                // Rejects a segment whose declared length runs past the end of the payload.
                if (len + pos + 1 > extraData.length()) {
                    Log.w(TAG, "invalid extra data");

                    return false;
                }
                try {
                    segText = extraData.substring(pos + 1, pos + len + 1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return false;
                }
                String[] values = segText.split("=");

                // Exactly one '=' is needed. "a=b=c" splits into 3 parts, and "key=" gives 1 part
                // because split drops trailing empty strings. A zero-length segment gives [""].
                // Each of these cases returns false.
                if (null == values || values.length != 2) {
                    Log.w(TAG, "invalid segment");

                    return false;
                }

                // Integer.valueOf accepts signed decimal text. Any other text returns false.
                if (Constant.PHOTO_TXT_NAME_PORT.equalsIgnoreCase(values[0])) {
                    try {
                        mPhotoSendPort = Integer.valueOf(values[1]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, segText + " format is not correct." + e.toString());

                        return false;
                    }
                } else if (Constant.PHOTO_TXT_NAME_SCREEN_WIDTH.equalsIgnoreCase(values[0])) {
                    try {
                        mRemoteScreenWidth = Integer.valueOf(values[1]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, segText + " format is not correct." + e.toString());

                        return false;
                    }
                } else if (Constant.PHOTO_TXT_NAME_SCREEN_HEIGTH.equalsIgnoreCase(values[0])) {
                    try {
                        mRemoteScreenHeight = Integer.valueOf(values[1]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, segText + " format is not correct." + e.toString());

                        return false;
                    }
                } else if (Constant.AIRKAN_PROT_VER.equalsIgnoreCase(values[0])) {
                    try {
                        // The Version is created on the first protver. A repeated protver only
                        // overwrites the number.
                        if (null == mRemoteProtVersion) {
                            mRemoteProtVersion = new Version();
                        }
                        mRemoteProtVersion.setVersion(Integer.valueOf(values[1]));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, segText + " format is not correct." + e.toString());

                        return false;
                    }
                } else if (Constant.AIRKAN_PROT_TEXT.equalsIgnoreCase(values[0])) {
                    // prottext must come after protver in the payload, otherwise parse returns
                    // false.
                    try {
                        if (null == mRemoteProtVersion) {
                            Log.w(TAG, "invalid order");

                            return false;
                        }
                        mRemoteProtVersion.setText(values[1]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, segText + " format is not correct." + e.toString());

                        return false;
                    }
                } else if (Constant.PLATFORM.equalsIgnoreCase(values[0])) {
                    try {
                        mPlatformID = Integer.valueOf(values[1]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, segText + " format is not correct." + e.toString());

                        return false;
                    }
                } else if (Constant.SERVER_ADDRESS.equalsIgnoreCase(values[0])) {
                    try {
                        mServerAddress = values[1];
                    } catch (NumberFormatException e) {
                        Log.e(TAG, segText + " format is not correct." + e.toString());

                        return false;
                    }
                } else if (Constant.MUSIC_VERSION_KEY.equalsIgnoreCase(values[0])) {
                    try {
                        mMusicServiceVersion = values[1];
                    } catch (Exception e) {
                        return false;
                    }
                } else if (Constant.AIRKAN_SERVER_MAC.equalsIgnoreCase(values[0])) {
                    try {
                        mBoxMac = values[1];
                    } catch (Exception e) {
                        return false;
                    }
                } else if (Constant.SENSOR.equalsIgnoreCase(values[0])) {
                    try {
                        mSensorMappingVersion = values[1];
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // Unknown keys are only logged, and parsing goes on with the next segment.
                    Log.w(TAG, "not known field:" + segText);
                }
                // Skips the length char plus the segment. For example, a 20-char payload holds
                // char 11, "photoport=7", char 7 and "scrnw=9". Segment one is read from 1 to 12
                // and pos becomes 12. Segment two is read from 13 to 20 and pos becomes 20, which
                // ends the loop.
                pos = pos + len + 1;
            } while (pos < extraData.length());
        } else {
            Log.i(TAG, "no extra data");
        }
        // Reached only when every segment was handled.
        return true;
    }

    /**
     * get photo send port
     *
     * @return the photo send port
     */
    public int getPhotoSendPort() {
        return mPhotoSendPort;
    }

    /**
     * get remote screen width
     *
     * @return the remote screen width
     */
    public int getRemoteScreenWidth() {
        return mRemoteScreenWidth;
    }

    /**
     * get remote screen height
     *
     * @return the remote screen height
     */
    public int getRemoteScreenHeight() {
        return mRemoteScreenHeight;
    }

    /**
     * get remote protocol version
     *
     * @return the remote protocol version
     */
    public Version getRemoteProtVersion() {
        // Null when the payload had no protver segment.
        return mRemoteProtVersion;
    }

    /**
     * get platform ID
     *
     * @return the platform ID
     */
    public int getPlatformID() {
        return mPlatformID;
    }

    public String getServerAddress() {
        return mServerAddress;
    }

    public String getMusicServiceVersion() {
        return mMusicServiceVersion;
    }

    public String getBoxMac() {
        return mBoxMac;
    }

    /**
     * Converts on each call and returns 0 when no sensor key was parsed. parse stores the value
     * unchecked, so non-numeric text throws NumberFormatException here.
     */
    public int getSensorInjectVersion() {
        if (null != mSensorMappingVersion) {
            return Integer.valueOf(mSensorMappingVersion);
        }
        return 0;
    }

    public boolean isSupportMusicService() {
        // Needs an exact match with "1.0", so "1.0.1" or a missing key both give false.
        if(mMusicServiceVersion != null && mMusicServiceVersion.equals(Constant.AIRKAN_MUSIC_VERSION)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSupportSensorInject() {
        // Any sensor value counts, even one that getSensorInjectVersion cannot convert.
        if(mSensorMappingVersion != null) {
            return true;
        } else {
            return false;
        }
    }
}
