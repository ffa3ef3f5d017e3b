/*
 * Holds shared constants for the network layer: a result enum for HTTP(S) actions, two server base
 * addresses, query parameter names and values, JSON keys for response and item data, and request
 * paths. Because these are interface fields, each is implicitly public static final even where
 * final is not written, so none can be reassigned.
 */
package com.evlerio.dknet;

public interface DKHttpsConstants {
	
	//enum for the action result.
	public static enum DKHTTPSResult {
		/**
		 * Result_duplicate_name is a separate outcome from Result_error, so a name clash can be
		 * told apart from other failures.
		 */
		Result_ok,
		Result_error,
		Result_cancel,
		Result_exception,
		Result_duplicate_name
	}
	
	/**
	 * The base addresses have no trailing slash, while the request paths below start with one.
	 */
	public static String SERVER = "https://family.example";
	public static String SDPSERVER = "https://pds.example";
	//server get url parameters
	public static String URL_FIELD_FUNCTION_BANNER = "banner";
	public static String URL_FIELD_FUNCTION_HOT = "hot";
	public static String URL_FIELD_FUNCTION_BILLBOARD = "billboard";
	
	/**
	 * Kept as a string, not a number, like every other field value here.
	 */
	public static String URL_FIELD_PLATFORM_ID = "205";
	
	/**
	 * Language and country codes are separate values, so one language can pair with several
	 * countries, for example zh with CN, TW or HK.
	 */
	public static String URL_FIELD_LANG_ZH = "zh";
	public static String URL_FIELD_LANG_EN = "en";
	
	public static String URL_FIELD_COUNTRY_CN = "CN";
	public static String URL_FIELD_COUNTRY_TW = "TW";
	public static String URL_FIELD_COUNTRY_HK = "HK";
	public static String URL_FIELD_COUNTRY_US = "US";
	
	//http(s) constants
    
    //response properties
    public static String RESPONSE_STATUS = "status";
    public static String RESPONSE_STATUS_MSG = "status_msg";
    public static String RESPONSE_DATA = "data";
    public static String RESPONSE_ENCODING = "encoding";
    
    //data properties
    public static String DATA_COMMON_ID = "id";
    public static String DATA_COMMON_NAME = "name";
    public static String DATA_COMMON_TYPE = "type";
    public static String DATA_COMMON_POSTER = "poster";
    public static String DATA_COMMON_POSTER_URL = "url";
    public static String DATA_COMMON_POSTER_ZINDEX = "zIndex";
    public static String DATA_COMMON_POSTER_MD5 = "md5";
    
    //package properties
    public static String DATA_APP_VENDOR = "vendor";
    public static String DATA_APP_VERSION_CODE = "ver_code";
    public static String DATA_APP_VERSION_NAME = "ver_name";
    public static String DATA_APP_SCORE = "score";
    public static String DATA_APP_SCORE_COUNT = "score_count";
    public static String DATA_APP_ICON = "icon";
    public static String DATA_APP_SIZE = "size";
    public static String DATA_APP_PRICE = "price";
    public static String DATA_APP_UPDATETIME = "updatetime";    

    /**
     * Each request path begins and ends with a slash.
     */
    public static final String URL_BIND = "/security/family/bind/";
    public static final String URL_NEW = "/security/family/new/";
    public static final String URL_SELECT = "/security/family/select/";
    public static final String URL_LIST = "/security/family/list/";
    
    /**
     * Parameter names are case-sensitive strings, so URL_FIELD_NAME_MAC ("mac") and
     * URL_FIELD_NAME_BOX_MAC ("Mac") are different keys.
     */
    public static final String URL_FIELD_NAME_TOKEN = "token";
    public static final String URL_FIELD_NAME_USERID = "userid";
    public static final String URL_FIELD_NAME_MAC = "mac";
    public static final String URL_FIELD_NAME_FAMILYNAME = "name";
    public static final String URL_FIELD_NAME_FAMILYID = "familyid";
    
    public static final String URL_FIELD_NAME_LOCAL_IP = "Ip";
    public static final String URL_FIELD_NAME_WEB_IP = "webIP";
    public static final String URL_FIELD_NAME_AP_MAC = "apMac";
    public static final String URL_FIELD_NAME_AIRKAN_PORT = "Port";
    public static final String URL_FIELD_NAME_AIRKAN_PORT_CHECK = "checkPort";
    public static final String URL_FIELD_NAME_AIRKAN_EXTRA_TEXT = "extraText";
    public static final String URL_FIELD_NAME_AIRKAN_TYPE = "Type";
    public static final String URL_FIELD_NAME_BOX_NAME = "Name";
    public static final String URL_FIELD_NAME_BOX_MAC = "Mac";
    
    /**
     * JSON uses "id" for the family id while the URL parameter is "familyid"; the name key is
     * "name" in both.
     */
    public static final String JSON_FIELD_FAMILYID = "id";
    public static final String JSON_FIELD_FAMILYNAME = "name";
    
    public static final String ACCOUNT_TYPE_XIAOMI = "com.xiaomi";
    public static final String AUTH_SERVICE_TYPE_TVAPPSTORE = "tvappstore";
    public static final String AUTH_SERVICE_TYPE_TVFAMILY = "tvfamily";
    

}
