package com.evlerio.airkan.common.video;

/**
 * Play control record: position, duration, playing and pausing flags, resolution and volume.
 * A paused video has both flags set: {@link #isPlaying()} tells whether it plays, {@link #playing()}
 * gives the raw playing flag.
 */
public class VideoControlData {
    private int mPosition = 0;
    private int mDuration = 0;
    private boolean mPlaying = false;
    private boolean mPausing = false;
    private byte mResolution;
    private byte mVolume = 0;

    public VideoControlData(byte resolution) {
        mResolution = resolution;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public boolean isPlaying() {
        return mPlaying && !mPausing;
    }

    public boolean playing() {
        return mPlaying;
    }

    public void setPlaying(boolean playing) {
        mPlaying = playing;
    }

    public boolean pausing() {
        return mPausing;
    }

    public void setPausing(boolean pausing) {
        mPausing = pausing;
    }

    public byte getResolution() {
        return mResolution;
    }

    public void setResolution(byte resolution) {
        mResolution = resolution;
    }

    public byte getVolume() {
        return mVolume;
    }

    public void setVolume(byte volume) {
        mVolume = volume;
    }
}
