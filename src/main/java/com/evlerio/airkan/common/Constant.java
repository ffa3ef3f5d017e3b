/*
 * Shared constants for the Airkan service: server and feature ports, video resolution and source
 * codes, music reverse codes, volume bounds, show-view formats, the TXT, JSON and device key
 * names, bind retry limits and service type ids. MdnsExtraData.parse uses PHOTO_TCP_PORT as a
 * default and matches the TXT key strings here without regard to case.
 */
package com.evlerio.airkan.common;

public class Constant {

    // Airkan server ports
    public static final int SERVER_PORT_CHECK = 6087;
    public static final int SERVER_PORT = 6088;
    /**
     * MdnsExtraData.parse falls back to this port when the TXT data has no photoport key.
     */
    public static final int PHOTO_TCP_PORT = 6089;
    public static final String HTTP_PATH = ".airkan";
    public static final int HTTP_PORT = 0;
    public static final int RC_SERVER_PORT = 6091;
    public static final int SENSOR_SERVER_PORT = 6092;
    public static final String AIRKAN_MUSIC_VERSION = "1.0";
    public static final int SERVICE_START_DELAY = 10 * 1000; // 10s


    // video resolution definition
    public final static byte VIDEO_RESLOLUTION_SD = 0x01; // sd
    /**
     * Resolution codes run from 1 to 4 with no zero entry.
     */
    public final static byte VIDEO_RESLOLUTION_HD = 0x02; // hd
    public final static byte VIDEO_RESLOLUTION_SHD = 0x03; // shd
    public final static byte VIDEO_RESLOLUTION_AUTO = 0x04; // auto
    /**
     * Aliases AUTO, so an upper-bound check against this max accepts AUTO (4) as the highest valid
     * code.
     */
    public static final byte VIDEO_RESLOLUTION_MAX = VIDEO_RESLOLUTION_AUTO;

    // video source definition
    public final static byte VIDEO_SOURCE_AUTO = 0x0;

    //music reverse type
    public final static byte MUSIC_REVERSE_NEXT = 0;
    /**
     * The coarse codes 0 and 1 and the exact codes 2 to 5 don't overlap, so one byte can carry
     * either set without clashing.
     */
    public final static byte MUSIC_REVERSE_PREVIOUS = 1;

    //music reverse exactly type
    public final static byte MUSIC_REVERSE_AUTO_NEXT = 2;
    public final static byte MUSIC_REVERSE_MANUAL_NEXT = 3;
    public final static byte MUSIC_REVERSE_AUTO_PREVIOUS = 4;
    public final static byte MUSIC_REVERSE_MANUAL_PREVIOUS = 5;

    public final static int MUSIC_REVERSE_FLAG_AUTOSTOPPED = 0;
    public final static int MUSIC_REVERSE_FLAG_MANUALSTOPPED = 1;

    /**
     * Two volume scales are kept side by side: a byte range of 0 to 100, with 96 as a second upper
     * value, and a float range of 0.0 to 1.0.
     */
    public final static byte VOLUME_BYTE_MIN = 0;
    public final static byte VOLUME_BYTE_MAX = 100;
    public final static byte VOLUME_BYTE_MAX_SECOND = 96;
    public final static float VOLUME_FLOAT_MIN = 0.0f;
    public final static float VOLUME_FLOAT_MAX = 1.0f;

    // definition  about  the type  of show view;
    public static final byte FORMAT_NULL = 0x0;
    public static final byte FORMAT_Image = 0x1;
    public static final byte FORMAT_GIF = 0x2;
    public static final byte FORMAT_Video = 0x3;
    public static final byte FORMAT_XMFSBS = 0x4;//双目3D视频

    /**
     * TXT record keys; parse matches each key in the payload against these without regard to case.
     */
    public static final String PHOTO_TXT_NAME_PORT = "photoport";
    public static final String PHOTO_TXT_NAME_SCREEN_WIDTH = "scrnw";
    public static final String PHOTO_TXT_NAME_SCREEN_HEIGTH = "scrnh";
    /**
     * These strings equal RC_PROT_VER and RC_PROT_TEXT ("protver" and "prottext"), so one TXT key
     * answers to either name.
     */
    public static final String AIRKAN_PROT_VER = "protver";
    public static final String AIRKAN_PROT_TEXT = "prottext";

    public static final String PLATFORM = "platform_id";
    public static final String SERVER_ADDRESS = "server_address";
    public static final String MUSIC_VERSION_KEY = "music_version";

    public static final String AIRKAN_SERVER_MAC = "mac";

    public static final String SENSOR = "sensor";

    public static final String RC_PROT_VER = "protver";
    public static final String RC_PROT_TEXT = "prottext";
    public static final String DEVICE_MANUF_KEY = "manuf";
    public static final String DEVICE_MODEL_KEY = "model";
    public static final String DEVICE_HOST_KEY = "host";

    public static final String AIRKAN_SDP_JSON_NAME = "name";
    public static final String AIRKAN_SDP_JSON_TYPE = "type";
    public static final String AIRKAN_SDP_JSON_PORT = "port";
    public static final String AIRKAN_SDP_JSON_IP = "ip";
    public static final String AIRKAN_SDP_JSON_EXTRATEXT = "extraText";
    public static final String AIRKAN_SDP_JSON_MAC = "mac";

    /**
     * Same values as PHOTOCTRL_SHOW_MANUAL and PHOTOCTRL_SHOW_SLIDER in AirkanDef.
     */
    public final static byte PHOTOCTRL_SHOW_MANUAL = 0x01;
    public final static byte PHOTOCTRL_SHOW_SLIDER = 0x02;

    /**
     * Together these set the retry budget: 20 tries at 1000 each is 20000 in the timeout's unit.
     */
    public static final int BIND_TRY_TIMEOUT = 1000;
    public static final int BIND_TRY_COUNT = 20;

    /**
     * Real service types are 0 to 2 and NULL is -1, so a non-negative test tells a real type from
     * none.
     */
    public static final int SERVICE_TYPE_VIDEO = 0;
    public static final int SERVICE_TYPE_PHOTO = 1;
    public static final int SERVICE_TYPE_MUSIC = 2;
    public static final int SERVICE_TYPE_NULL = -1;
}
