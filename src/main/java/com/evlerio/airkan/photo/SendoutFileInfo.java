package com.evlerio.airkan.photo;

public class SendoutFileInfo {
	
    private String TAG = "SendoutFileInfo";
	
	public String filename = null;	//file path + filename
	/**
	 * This field is static, so one flag is shared by every instance. Setting it for one file sets
	 * it for all of them.
	 */
	private static boolean sent = false; //indicates file is sent
	public short handle = 0; //media item handle
	public byte format = 0;// photo format
	public long lastModifiedTime = 0L; //file last modified time
	public boolean changed = false; //indicates the file has been modified
	public int rotation = 1; // To adjust the rotation position
}
