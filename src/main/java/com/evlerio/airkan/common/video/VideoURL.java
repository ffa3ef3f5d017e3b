package com.evlerio.airkan.common.video;

/**
 * One playable address of a video at one resolution, with the header to send along.
 */
public class VideoURL {
    public byte resolution = 0;
    public String url = null;
    public String header = null;
    public String title = null;
    public short index = 0;
    public short state = 0;    //VideoPlayStatus
}
