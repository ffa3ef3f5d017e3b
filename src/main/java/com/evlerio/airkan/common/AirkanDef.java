package com.evlerio.airkan.common;

/**
 * this class define the protocol message source and other fields
 */
public class AirkanDef {

    // message type definition
    // system control
    public final static byte AIRKAN_MSG_TYPE_AUTH = 1; // authentication
    public final static byte AIRKAN_MSG_TYPE_HEARTBEAT = 2; // heartbeat

    // play control
    public final static byte AIRKAN_MSG_TYPE_PLAYCTRL = 3; // play control msg
    public final static byte AIRKAN_MSG_TYPE_RELEASE = 4; // release request
    /**
     * Message types 5 to 8 are not defined in this class; the numbering jumps from RELEASE (4) to
     * PHOTOCTRL (9).
     */
    public final static byte AIRKAN_MSG_TYPE_PHOTOCTRL = 9; // photo control
    public final static byte AIRKAN_MSG_TYPE_VERSION = 10; // version
    /**
     * Java bytes are signed, so -2 travels as 0xFE; compare it against a signed byte, not against
     * 254 from an unsigned read.
     */
    public final static byte AIRKAN_MSG_TYPE_LOCAL = -2; // local message sent from client to client

    /**
     * These values overlap RELEASE (4) and unused type 5. They are result codes inside an AUTH
     * message, not message types, so read them only after the type is known.
     */
    public final static byte AIRKAN_AUTH_SUCCESS = 4; // authorization success code
    public final static byte AIRKAN_AUTH_FAIL = 5; // authorization fail code

    // message length field definition
    // extra sending protocol header length
    public final static short AIRKAN_HDR_LEN = 3; // message type and length
    /**
     * The photo and local command headers use this same 7-byte length.
     */
    public final static short PLAYCTRL_HDR_LEN = 7; // play control msg header length
    public final static short PHOTOCTRL_HDR_LEN = 7;
    public final static short LOCALCMD_HDR_LEN = 7;
    /**
     * This limit fits easily in a short (max 32767), which is the type of every length constant
     * here.
     */
    public final static short AIRKAN_MAX_LEN = 1500;

    public final static short PLAYCTRL_TYPEINT_LEN = 5; // type and len of integer value
    public final static byte PLAYCTRL_CODE_PLAY = 0x01; // play code
    public final static byte PLAYCTRL_CODE_STOP = 0x02; // stop code
    public final static byte PLAYCTRL_CODE_PAUSE = 0x03; // pause code
    public final static byte PLAYCTRL_CODE_RESUME = 0x04; // resume code
    public final static byte PLAYCTRL_CODE_SEEK = 0x05; // seek code
    public final static byte PLAYCTRL_CODE_RESP = 0x06; // response code
    public final static byte PLAYCTRL_CODE_QUERY = 0x07; // query code
    public final static byte PLAYCTRL_CODE_QUERY_RESULT = 0x08; // query result code
    public final static byte PLAYCTRL_CODE_REV_REQ = 0x09; // revert request code
    public final static byte PLAYCTRL_CODE_REV_REQ_ACK = 0x0A; // reverted request ACK
    public final static byte PLAYCTRL_CODE_MULTI_PARA_URLS = 0x0B; // mutliparatype request to play: url/prefered resolution/ source
    public final static byte PLAYCTRL_CODE_SET_RESOLUTION = 0x0C; // resolution change code
    public final static byte PLAYCTRL_CODE_SET_PREFER_SOURCE = 0x0D; // source change code
    public final static byte PLAYCTRL_CODE_SET_VOLUME = 0x0E; // volume change code
    public final static byte PLAYCTRL_CODE_INFORM = 0x0F; // video/music infomation sync
    public final static byte PLAYCTRL_CODE_MUSIC_PLAY = 0x10; // music play code
    /**
     * This must name the highest play control code. A new code above 0x10 needs this updated, or
     * range checks against MAX will reject it.
     */
    public final static byte PLAYCTRL_CODE_MAX = PLAYCTRL_CODE_MUSIC_PLAY; // play control max code
    // extra fields
    public final static byte PLAYCTRL_TYPE_LENGTH = 0x01; // length type
    /**
     * Field type numbers restart at 0x01 in every control family, so a type byte has meaning only
     * together with its message type.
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
    public final static byte PLAYCTRL_TYPE_MUSIC_PLAY_TYPE = 0x0f; // music play type
    public final static byte PLAYCTRL_TYPE_MUSIC_PLAY_ORDER = 0x10; // music play order
    public final static byte PLAYCTRL_TYPE_MUSIC_EDIT = 0x11; // music play edit
    public final static byte PLAYCTRL_TYPE_MUSIC_METADATA = 0x12; // music metadata

    // play control response code definition
    public final static byte PLAYCTRL_RES_SUCCESS = 0x0; // success code
    public final static byte PLAYCTRL_RES_ERROR = 0x1; // non-specific error
    public final static byte PLAYCTRL_RES_INVALIDURL = 0x2; // invalid url code
    public final static byte PLAYCTRL_RES_INVALIDPOS = 0x3; // invalid position
    public final static byte PLAYCTRL_RES_NOPERMISSION = 0x4; // no permission to play


    /**
     * These reuse 0x01/0x02 and only apply as the subtype of a PLAYCTRL_CODE_REV_REQ message.
     */
    public final static byte PLAYCTRL_REV_REQ_RESOLUTION = 0x01; // video resolution reverse request
    public final static byte PLAYCTRL_REV_REQ_MUSICCONTROL = 0x02; // music control reverse request

    // release request type
    public final static byte RELEASE_CODE_VIDEO = 0x01; //release video request type
    public final static byte RELEASE_CODE_PHOTO = 0x02; // release photo request type


    // photo control type
    public final static byte PHOTOCTRL_CODE_REQ = 0x01; //photo request command
    public final static byte PHOTOCTRL_CODE_OFFER = 0x02; //photo service in sender  offer
    public final static byte PHOTOCTRL_CODE_PUSH_LIST = 0x03; // photos push command
    public final static byte PHOTOCTRL_CODE_SHOW = 0x04; //photo show command
    public final static byte PHOTOCTRL_CODE_CLEAN_LIST = 0x05; //photo clean list command
    public final static byte PHOTOCTRL_CODE_RES = 0x06; //photo  response code
    public final static byte PHOTOCTRL_CODE_QUERY = 0x07; //photo query command
    public final static byte PHOTOCTRL_CODE_QUERY_RESULT = 0x08; //photo query result command
    public final static byte PHOTOCTRL_CODE_CLOSE = 0x09; //photo server colsed command
    public final static byte PHOTOCTRL_CODE_PULL = 0x0a; //photo isServer ability comm and
    public final static byte PHOTOCTRL_CODE_MAX = PHOTOCTRL_CODE_PULL;
    public final static byte PHOTOCTRL_CODE_VIEW_SYNC = 0x0b; //photo show sync comm and
    // photo extra field
    public final static byte PHOTOCTRL_TYPE_PORT = 0x01; // photo TCP port type
    /**
     * Photo field types skip 0x04 to 0x09; nothing in this class uses those values.
     */
    public final static byte PHOTOCTRL_TYPE_SCREEN_WIDTH = 0X02; // Screen Width type;
    public final static byte PHOTOCTRL_TYPE_SCREEN_HEIGHT = 0X03; // Screen Height type;
    public final static byte PHOTOCTRL_TYPE_HANDLE = 0X0A; // Photo binding handle type
    public final static byte PHOTOCTRL_TYPE_TITLE = 0X0B; // Photo show view title type;
    public final static byte PHOTOCTRL_TYPE_SSTID = 0X0C; // Photo slider show type ID;
    public final static byte PHOTOCTRL_TYPE_DEVICENAME = 0X0D; // Photo remote device name type;
    public final static byte PHOTOCTRL_TYPE_IP = 0X0E; // Photo remote device IP type;

    // photo control response code definition
    public final static byte PHOTOCTRL_RES_SUCCESS = 0x0; // success code
    public final static byte PHOTOCTRL_RES_ERROR = 0x1; // non-specific error
    public final static byte PHOTOCTRL_RES_NO_FILE = 0x2; // specified URL file not exist
    // photo control query result definition
    public final static byte PHOTOCTRL_QUERY_SHOW = 0x1;
    public final static byte PHOTOCTRL_CHECK_AVAILABILITY = 0x2;
    public final static byte PHOTOCTRL_QUERY_SLIDERTYPE = 0x3;
    public final static byte PHOTOCTRL_CHECK_AVAILABILITY_HANDLE = 0x4;

    /**
     * SHOW_MANUAL and SHOW_TYPE_CHANGED are both 0x1. Which meaning applies depends on the query
     * being answered.
     */
    public final static byte PHOTOCTRL_SHOW_MANUAL = 0x1;
    public final static byte PHOTOCTRL_SHOW_SLIDER = 0x2;
    public final static byte PHOTOCTRL_SHOW_TYPE_CHANGED = 0x1;
    public final static byte PHOTOCTRL_SHOW_TYPE_NOT_CHANGED = 0x2;
    /**
     * Here 0 means a file is present, so do not treat 0 as "absent" when reading handle query
     * results.
     */
    public final static byte PHOTOCTRL_QUERY_HANDLE_HAS_FILE = 0x0;
    public final static byte PHOTOCTRL_QUERY_HANDLE_NO_FILE = 0x1;
    public final static byte PHOTOCTRL_QUERY_HANDLE_ERROR = 0x2;


    // version control type
    public final static byte VERSION_CODE_VER = 0x01; // version request and response
    public final static byte VERSION_CODE_RES = 0x02; // only response
    // version control extra field
    public final static byte VERSION_TYPE_VER = 0x01; // version type
    public final static byte VERSION_TYPE_TEXT = 0x02; // version text
    public final static byte VERSION_TYPE_RES = 0x03; // response code
    public final static byte VERSION_TYPE_EXTRATEXT = 0x04; // extra text

    // local command type, those messages won't be sent to TV
    public final static byte LOCALCMD_CODE_SETNAME = 0x01; // set tv name
    /**
     * These codes go with AIRKAN_MSG_TYPE_LOCAL. They reuse 0x01 to 0x04, so the message type
     * decides which code table applies.
     */
    public final static byte LOCALCMD_CODE_DISCONNECTED = 0x02; // state disconnected
    public final static byte LOCALCMD_CODE_CLOSE = 0x03; // request close
    public final static byte LOCALCMD_CODE_DISCONNECTED_POST = 0x04; // state disconnected post processing
}
