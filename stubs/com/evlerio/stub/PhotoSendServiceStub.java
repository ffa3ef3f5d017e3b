/*
 * Stand-in, for tests and the example only: the service app's photo send service, the data link
 * that sends picture files to the TV. What it sends is stored on the stand-in TV (ClientServiceStub)
 * under its handle; the bytes are handed back to the app as the cache of what it sent. It answers in
 * order from a thread of its own, as the service app's calls reach an app on a binder thread.
 */
package com.evlerio.stub;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evlerio.airkan.photosend.aidl.IPhotoSendService;
import com.evlerio.airkan.photosend.aidl.IPhotoSendServiceCallback;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PhotoSendServiceStub extends IPhotoSendService.Stub {
    static final int BLOCK = 256 * 1024;

    private final ClientServiceStub mTv;
    private final HandlerThread mThread = new HandlerThread("photo link");
    private final Handler mLink;
    private IPhotoSendServiceCallback mCallback;
    public String ip;
    public int port, width, height;
    public boolean started = false;

    // a picture arriving in blocks
    private byte[] mBlocks;
    private int mBlockCount, mBlockHandle, mBlockFormat;
    private boolean mBlockShow;

    PhotoSendServiceStub(ClientServiceStub tv) {
        mTv = tv;
        mThread.start();
        mLink = new Handler(mThread.getLooper());
    }

    /** The looper the link answers on. */
    public Looper looper() {
        return mThread.getLooper();
    }

    private void later(Remote.Call call) {
        Remote.on(mLink, call);
    }

    /** The TV side reports an error on the data link. */
    public void tvError(final int code) {
        later(() -> mCallback.onError(code));
    }

    @Override
    public void registerCallback(IPhotoSendServiceCallback callback) {
        mCallback = callback;
    }

    @Override
    public void removeCallback() {
        mCallback = null;
    }

    @Override
    public void startPhotoSend(String ip, int port, int width, int height) {
        this.ip = ip;
        this.port = port;
        this.width = width;
        this.height = height;
        started = true;
        later(() -> mCallback.onConnected(true));
    }

    @Override
    public void stopPhotoSend() {
        started = false;
        later(() -> { if (null != mCallback) mCallback.onConnected(false); });
    }

    @Override
    public void sendPhoto(final String file, final int handle, int format, boolean show, boolean changed) {
        final byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(file));
        } catch (IOException e) {
            later(() -> mCallback.onSendResult(false, handle));
            return;
        }
        store(handle, data, format, show);
        later(() -> {
            if (data.length <= BLOCK) {
                mCallback.savePhotoData(data, handle, file);
            } else {
                int blocks = (data.length + BLOCK - 1) / BLOCK;
                mCallback.SaveMultiBlockDataInfo(file, blocks, BLOCK, data.length);
                for (int i = 0; i < blocks; i++) {
                    int length = Math.min(BLOCK, data.length - i * BLOCK);
                    byte[] block = new byte[length];
                    System.arraycopy(data, i * BLOCK, block, 0, length);
                    mCallback.savePhotoDataM(block, i, length);
                }
            }
            mCallback.onSendResult(true, handle);
        });
    }

    @Override
    public void sendPhotoData(String file, byte[] data, final int handle, int format, boolean show, boolean changed) {
        store(handle, data.clone(), format, show);
        later(() -> mCallback.onSendResult(true, handle));
    }

    @Override
    public void MultiBlockDataInfo(String file, int format, int blocks, int handle, int length, boolean show,
            boolean changed) {
        mBlocks = new byte[length];
        mBlockCount = blocks;
        mBlockHandle = handle;
        mBlockFormat = format;
        mBlockShow = show;
    }

    @Override
    public void sendPhotoDataM(byte[] data, int order, int length) {
        System.arraycopy(data, 0, mBlocks, order * BLOCK, length);
        if (order == mBlockCount - 1) {
            store(mBlockHandle, mBlocks, mBlockFormat, mBlockShow);
            final int handle = mBlockHandle;
            later(() -> mCallback.onSendResult(true, handle));
        }
    }

    /** The TV keeps the picture and shows it when asked to. */
    private void store(int handle, byte[] data, int format, boolean show) {
        mTv.photos.put(handle, data);
        mTv.formats.put(handle, format);
        if (show) {
            mTv.shownPhoto = handle;
        }
    }
}
