/*
 * Wraps a protocol version as an integer plus a descriptive text; comparisons use only the
 * integer.
 */
package com.evlerio.airkan.common;

public class Version {
	private int mVersion;
	private String mText;
	
	public Version() {
		mVersion = 0x01000000;
		mText = "Airkan Protocol Version 1.0";
	}
	
	public Version(int version, String text) {
		mVersion = version;
		mText = text;
	}
	
	public void setVersion(int version) {
		mVersion = version;
	}
	
	public int getVersion() {
		return mVersion;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public String getText() {
		return mText;
	}
	
	/**
	 * Returns false for null; the text is not compared, so two versions with different texts but
	 * equal numbers are equal.
	 */
	public boolean equal(Version version) {
		if (null == version) {
			return false;
		} else if (mVersion == version.getVersion()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Strictly greater: equal numbers or a null argument give false.
	 */
	public boolean greater(Version version) {
		if (null == version) {
			return false;
		} else if (mVersion > version.getVersion()) {
			return true;
		} else {
			return false;
		}
	}
}
