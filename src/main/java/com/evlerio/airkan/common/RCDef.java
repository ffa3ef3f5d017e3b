package com.evlerio.airkan.common;

/**
 * this class define the protocol message source and other fields
 */
public class RCDef {

    // message type definition
    public final static byte RC_MSG_TYPE_AUTH = 1; // authentication
    /**
     * The RC message types are numbered separately from AirkanDef. VERSION is 5 here but 10 there,
     * so never mix the two tables.
     */
    public final static byte RC_MSG_TYPE_HEARTBEAT = 2; // heartbeat
    public final static byte RC_MSG_TYPE_PLAYCTRL = 3; // play control msg
    public final static byte RC_MSG_TYPE_SENDKEY = 4; // send key
    public final static byte RC_MSG_TYPE_VERSION = 5; // version

    //auth...
    public final static byte RC_AUTH_SUCCESS = 4; // authorization success code
    public final static byte RC_AUTH_FAIL = 5; // authorization fail code

    // message length field definition
    // extra sending protocol header length
    public final static short RC_HDR_LEN = 3; // message type and length

    /**
     * These header lengths match AirkanDef's 7-byte play control header.
     */
    public final static short PLAYCTRL_HDR_LEN = 7; // play control msg header length
    public final static short SENDKEY_HDR_LEN = 7;

    public final static short RC_MAX_LEN = 1500;

    public final static short PLAYCTRL_TYPEINT_LEN = 5; // type and len of integer value
    public final static byte PLAYCTRL_CODE_PLAY = 0x01; // play code
    /**
     * RESP is 0x02 and INFORM is 0x03 in RC, whereas AirkanDef uses 0x06 and 0x0F. Use the table
     * that matches the connection.
     */
    public final static byte PLAYCTRL_CODE_RESP = 0x02; // response code
    public final static byte PLAYCTRL_CODE_INFORM = 0x03; // video/music infomation sync
    /**
     * This must track the highest RC play code; a new code needs this updated too.
     */
    public final static byte PLAYCTRL_CODE_MAX = PLAYCTRL_CODE_INFORM; // play control max code
    // extra fields
    public final static byte PLAYCTRL_TYPE_LENGTH = 0x01; // length type
    /**
     * Field types 0x01 to 0x0E carry the same numbers as in AirkanDef; the music field types are
     * not defined here.
     */
    public final static byte PLAYCTRL_TYPE_POSITION = 0x02; // position type
    public final static byte PLAYCTRL_TYPE_URL = 0x03; // url type
    public final static byte PLAYCTRL_TYPE_TITLE = 0x04; // title type
    public final static byte PLAYCTRL_TYPE_RES_URLS = 0x05; // urls type
    public final static byte PLAYCTRL_TYPE_EVLERIO_VIDEO_INFO = 0x06; // evlerio movie/bookID/chapterID
    public final static byte PLAYCTRL_TYPE_PLAYSTATUS = 0x07; // playing status
    public final static byte PLAYCTRL_TYPE_RESOLUTION = 0x08; // play resolution
    public final static byte PLAYCTRL_TYPE_SOURCE = 0x09; // source identify
    public final static byte PLAYCTRL_TYPE_MEDIAID = 0x0a; // Mediaid
    public final static byte PLAYCTRL_TYPE_CI = 0x0b; // CI value
    public final static byte PLAYCTRL_TYPE_VOLUME = 0x0c; // volume value
    public final static byte PLAYCTRL_TYPE_SP_PARAMETERS = 0x0d; // special parameters
    public final static byte PLAYCTRL_TYPE_DEVICENAME = 0x0e; // device name

    // play control response code definition
    public final static byte PLAYCTRL_RES_SUCCESS = 0x0; // success code
    public final static byte PLAYCTRL_RES_ERROR = 0x1; // non-specific error
    public final static byte PLAYCTRL_RES_INVALIDURL = 0x2; // invalid url code
    public final static byte PLAYCTRL_RES_INVALIDPOS = 0x3; // invalid position
    public final static byte PLAYCTRL_RES_NOPERMISSION = 0x4; // no permission to play

    // sendkey type and code definition
    public final static byte SENDKEY_CODE_SEND = 0x01; // sendkey code
    public final static byte SENDKEY_CODE_RESP = 0x02; // response code
    /**
     * This must track the highest sendkey code for range checks.
     */
    public final static byte SENDKEY_CODE_MAX = SENDKEY_CODE_RESP; // max code
    // extra fields
    public final static byte SENDKEY_TYPE_METASTATE = 0x01; // meta state type
    public final static byte SENDKEY_TYPE_ACTION = 0x02; // action type
    public final static byte SENDKEY_TYPE_KEYCODE = 0x03; // keycode type
    public final static byte SENDKEY_TYPE_SCANCODE = 0x04; // scancode type
    public final static byte SENDKEY_TYPE_REPEATCOUNT = 0x05; // repeat count type
    public final static byte SENDKEY_TYPE_FLAGS = 0x06; // flags type
    public final static byte SENDKEY_TYPE_DOWNTIME = 0x07; // down time type
    public final static byte SENDKEY_TYPE_EVENTTIME = 0x08; // event time type
    public final static byte SENDKEY_TYPE_CHARATERS = 0x09; // characters type
    public final static byte SENDKEY_TYPE_DEVICEID = 0x0A; // device id type
    public final static byte SENDKEY_TYPE_SOURCE = 0x0B; // source type
    public final static byte SENDKEY_TYPE_EXTEA = 0x0C; // extra

    // sendkey response code definition
    public final static byte SENDKEY_RES_SUCCESS = 0x0; // success code
    public final static byte SENDKEY_RES_ERROR = 0x1; // non-specific error


    // version control type
    public final static byte VERSION_CODE_VER = 0x01; // version request and response
    public final static byte VERSION_CODE_RES = 0x02; // only response
    // version control extra field
    public final static byte VERSION_TYPE_VER = 0x01; // version type
    public final static byte VERSION_TYPE_TEXT = 0x02; // version text
    public final static byte VERSION_TYPE_RES = 0x03; // response code


}
