/*
 * Describes a video passed for remote playback, and can be built from a Parcel or from a JSON
 * string and written out as either. Resolution is kept in two forms, a byte and an enum, and the
 * parameters both as a string and as a parsed JSONObject. Only the byte and string forms go into
 * the Parcel; readFromParcel rebuilds the derived forms. mediaID, ci and preferSource live in a
 * nested ParcelEvlerioVideoInfo that is created on demand. The JSON form carries a different set
 * of values: urlType and the nested fields, but no parameters or resolution.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.evlerio.airkan.common.video.VideoResolution;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for pass remote control video info
 *
 */
public class ParcelVideoInfo implements Parcelable {

	private static final String TAG = "ParcelVideoInfo";
	/**
	 * toJSONString stores a value's ordinal as urlType, and initByJSONString maps it back by
	 * position, so reordering these constants changes what existing JSON numbers mean.
	 */
	public enum URIType {URITYPE_URL, URITYPE_VIDEOID, URITYPE_SP, URITYPE_DKID,URITYPE_UNKNOWN};

	private String     mTitle          = null;
	private int        mPosition       = 0;
	private String     mUrl            = null;
	private String     mParameters     = null;
	/**
	 * mByteResolution and mResolution are two views of one value; the setResolution overloads and
	 * readFromParcel keep them in step.
	 */
	private byte       mByteResolution = 0;
	private VideoResolution.Resolution mResolution;
	/**
	 * The parsed form of mParameters; it is rebuilt by setParameters and readFromParcel and is
	 * never parcelled itself.
	 */
	private JSONObject mJsonParameters = null;
	private String     mDeviceName     = null;
	/**
	 * Null until a setter, initByJSONString or readFromParcel supplies it.
	 */
	private ParcelEvlerioVideoInfo mPdvi = null;
	/**
	 * UNKNOWN here means "not yet derived": getURIType computes a value lazily whenever it finds
	 * UNKNOWN.
	 */
	private URIType    mURIType        = URIType.URITYPE_UNKNOWN;

	public static final Creator<ParcelVideoInfo> CREATOR = new Creator<ParcelVideoInfo>() {
		@Override
		public ParcelVideoInfo createFromParcel(Parcel source) {
			return new ParcelVideoInfo(source);
		}

		@Override
		public ParcelVideoInfo[] newArray(int size) {
			return new ParcelVideoInfo[size];
		}
	};

	public ParcelVideoInfo() {
	}

	/**
	 * Never throws on bad input; any missing, mistyped or unparseable value falls back to null, 0
	 * or UNKNOWN.
	 */
	public ParcelVideoInfo(String newJSONString) {
		initByJSONString(newJSONString);
	}

	private ParcelVideoInfo(Parcel source) {
		readFromParcel(source);
	}

	/**
	 * 设置设备名称
	 * @param deviceName 设备名称
	 * @return 无
	 */
	public void setDeviceName(String deviceName) {
		this.mDeviceName = deviceName;
	}

	/**
	 * 获取设备名称
	 * @return 设备名称
	 */
	public String getDeviceName() {
		return mDeviceName;
	}

	/**
	 * 设置视频标题
	 * @param title 视频标题
	 * @return 无
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * 获取视频标题
	 * @return title 视频标题
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * 设置视频播放进度
	 * @param position 视频播放进度
	 * @return 无
	 */
	 public void setPosition(int position) {
		this.mPosition = position;
	}

	/**
	 * 获取视频播放进度
	 * @return 视频播放进度
	 */
	public int getPosition() {
		return mPosition;
	}

	/**
	 * 设置视频url
	 * @param url
	 * @return 无
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}

	/**
	 * 获取视频url
	 * @return 视频url
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * @hide
	 * @param resolution
	 * @return 无
	 */
	public void setResolution(byte resolution) {
		this.mByteResolution = resolution;
		// Derives the enum from the byte so both resolution fields describe the same value.
		this.mResolution     = VideoResolution.byteResolutionToEnum(mByteResolution);
	}

	/**
	 * @hide
	 * @param resolution
	 * @return 无
	 */
	public void setResolution(VideoResolution.Resolution resolution) {
		this.mResolution     = resolution;
		// The reverse direction: the byte is derived from the enum, so that writeToParcel sends a
		// value matching getResolution.
		this.mByteResolution = VideoResolution.enumResolutionToByte(mResolution);
	}

	/**
	 * 获取视频分辨率
	 * @return 视频分辨率
	 */
	public VideoResolution.Resolution getResolution() {
		return mResolution;
	}

	/**
	 * 设置扩展参数，目前主要用于表示媒体类型
	 * @param parameters 扩展参数,JSON格式
	 * @return 无
	 */
	public void setParameters(String parameters) {
		// The string is stored even when it fails to parse, in which case the exception is printed
		// and mJsonParameters is left unchanged.
		mParameters = parameters;
		if (null != mParameters) {
			try {
				mJsonParameters = new JSONObject(mParameters);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public JSONObject getJSONParameters() {
		return mJsonParameters;
	}

	/**
	 * A positive media ID takes priority over a url. For example, mediaID 42 with a url set gives
	 * DKID, and mediaID 0 with a url gives URL; zero and negative IDs count as absent.
	 */
	private void calcURIType() {
		if(getMediaID() > 0) {
			mURIType = URIType.URITYPE_DKID;
		} else if(null != mUrl) {
			mURIType = URIType.URITYPE_URL;
		} else {
			mURIType = URIType.URITYPE_UNKNOWN;
		}
	}

	public URIType getURIType() {
		// Only UNKNOWN triggers a recompute, so a type taken from JSON, such as VIDEOID, is
		// returned as is. Once a known type is stored, later setUrl or setMediaID calls do not
		// change it.
		if(URIType.URITYPE_UNKNOWN == mURIType) {
			calcURIType();
		}
		return mURIType;
	}

	public long getMediaID() {
		// Without a nested object, every Evlerio field reads as 0.
		if(null != mPdvi) {
			return mPdvi.mediaID;
		} else {
			return 0;
		}
	}

	public void setMediaID(long mediaID) {
		// Creating the nested object lazily means setting one of the three values leaves the other
		// two at 0.
		if(null == mPdvi) {
			mPdvi = new ParcelEvlerioVideoInfo();
		}
		mPdvi.mediaID = mediaID;
	}

	public int getCi() {
		if(null != mPdvi) {
			return mPdvi.ci;
		} else {
			return 0;
		}
	}

	public void setCi(int ci) {
		if(null == mPdvi) {
			mPdvi = new ParcelEvlerioVideoInfo();
		}
		mPdvi.ci = ci;
	}

	public int getPreferSource() {
		if(null != mPdvi) {
			return mPdvi.preferSource;
		} else {
			return 0;
		}
	}

	public void setPreferSource(int preferSource) {
		if(null == mPdvi) {
			mPdvi = new ParcelEvlerioVideoInfo();
		}
		// Keeps only the low 8 bits, so 300 becomes 44. getPreferSource then sign-extends the
		// byte, so 200 reads back as -56.
		mPdvi.preferSource = (byte)preferSource;
	}

	/**
	 * @hide
	 * @param pvbi
	 */
	public void setParcelEvlerioVideoInfo(ParcelEvlerioVideoInfo pdvi) {
		// Replaces the nested object reference itself; passing null makes the three getters return
		// 0 again.
		mPdvi = pdvi;
	}

	/**
	 * @hide
	 * @param source
	 */
	public void readFromParcel(Parcel source) {
		mTitle          = source.readString();
		mPosition       = source.readInt();
		mUrl            = source.readString();
		mParameters     = source.readString();
		// The resolution was written as an int and is narrowed back to the byte it came from.
		mByteResolution = (byte)source.readInt();
		mDeviceName     = source.readString();
		// Uses this class's loader to locate the nested type; if the writer passed null, this
		// reads back as null.
		mPdvi           = source.readParcelable(ParcelEvlerioVideoInfo.class.getClassLoader());

		// Only the byte form is parcelled, so the enum is rebuilt from it on this side.
		mResolution  = VideoResolution.byteResolutionToEnum(mByteResolution);

		// The parsed JSON is not parcelled either, so it is re-parsed here; a bad string only
		// prints the exception.
		if (null != mParameters) {
			try {
				mJsonParameters = new JSONObject(mParameters);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @hide
	 * @return JSON string, or null on encoding error
	 */
	public String toJSONString(){
		// JSONObject.put with a null value stores no key, so a null url or title is simply absent
		// from the output. initByJSONString then reads that absence back as null.
		JSONObject tmpJSONObject = new JSONObject();

		try{
			tmpJSONObject.put("url", getUrl());
			tmpJSONObject.put("title", getTitle());
			tmpJSONObject.put("position", getPosition());
			tmpJSONObject.put("deviceName", getDeviceName());
			// Calling getURIType here may compute and cache the type as a side effect.
			tmpJSONObject.put("urlType", getURIType().ordinal());
			tmpJSONObject.put("mediaID", getMediaID());
			tmpJSONObject.put("currentEpisode", getCi());
			tmpJSONObject.put("preferSource", getPreferSource());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "Encode JSON String Error!");
			return null;
		}

		Log.i(TAG, "Encode JSON String success");
		return tmpJSONObject.toString();
	}

	/**
	 * @hide
	 * @param newJSONString
	 */
	private void initByJSONString(String newJSONString) {
		// Must list the constants in declaration order, because urlType is an ordinal; an
		// out-of-range index such as 7 or -1 throws and falls back to UNKNOWN.
		URIType[] typearr= {URIType.URITYPE_URL, URIType.URITYPE_VIDEOID, URIType.URITYPE_SP, URIType.URITYPE_DKID, URIType.URITYPE_UNKNOWN};
		try {
			JSONObject newJSONObject= new JSONObject(newJSONString);
			// Each key is read in its own try block, so one missing or mistyped field does not
			// discard the others.
			try {
				mUrl = newJSONObject.getString("url");
			}
			catch (Exception e) {
				mUrl = null;
			}
			try {
				mTitle = newJSONObject.getString("title");
			}
			catch (Exception e) {
				mTitle = null;
			}
			try {
				mPosition = newJSONObject.getInt("position");
			}
			catch (Exception e) {
				mPosition = 0;
			}
			try {
				mDeviceName = newJSONObject.getString("deviceName");
			}
			catch (Exception e) {
				mDeviceName = null;
			}
			try {
				mURIType = typearr[newJSONObject.getInt("urlType")];
			}
			catch (Exception e) {
				mURIType = URIType.URITYPE_UNKNOWN;
			}
			// Always created on this path, so the nested getters read the parsed values, or 0,
			// rather than the null-object default.
			mPdvi = new ParcelEvlerioVideoInfo();
			try {
				mPdvi.mediaID = newJSONObject.getLong("mediaID");
			}
			catch (Exception e) {
				mPdvi.mediaID = 0;
			}
			try {
				mPdvi.ci = newJSONObject.getInt("currentEpisode");
			}
			catch (Exception e) {
				mPdvi.ci = 0;
			}
			try {
				// Truncated to a byte in the same way setPreferSource truncates its argument.
				mPdvi.preferSource = (byte)newJSONObject.getInt("preferSource");
			}
			catch (Exception e) {
				mPdvi.preferSource = 0;
			}
		} catch (Exception e) {
			mUrl        = null;
			mTitle      = null;
			mPosition   = 0;
			mDeviceName = null;
			mURIType    = URIType.URITYPE_UNKNOWN;
			mPdvi = new ParcelEvlerioVideoInfo();
			mPdvi.mediaID = 0;
			mPdvi.ci = 0;
			mPdvi.preferSource = 0;
		}
		Log.i(TAG, "Init ParcelVideoInfo Success");
	}

	/**
	 * @hide
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @hide
	 * @param dest
	 * @param flags
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match readFromParcel exactly. mResolution, mJsonParameters and mURIType
		// are not written and are rebuilt or derived on the receiving side.
		dest.writeString(mTitle);
		dest.writeInt(mPosition);
		dest.writeString(mUrl);
		dest.writeString(mParameters);
		dest.writeInt(mByteResolution);
		dest.writeString(mDeviceName);
		// writeParcelable records the nested class name before its contents and also accepts null,
		// which readParcelable returns as null.
		dest.writeParcelable(mPdvi, flags);
	}
}
