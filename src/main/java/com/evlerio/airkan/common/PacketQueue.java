package com.evlerio.airkan.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * this is sending queue class
 */
public class PacketQueue {
    private static final String TAG = "AirkanCliThd-SQ";
    private BlockingQueue<BufferData> sendqueue = null; /* sending queue */

    /**
     * Construction method, init the queue and size limit
     *
     * @param size the max size of queue
     */
    public PacketQueue(int size) {
        // The capacity is fixed. A size below 1 makes ArrayBlockingQueue throw
        // IllegalArgumentException.
        sendqueue = new ArrayBlockingQueue<BufferData>(size);
    }

    /**
     * add message to queue
     *
     * @param type    the message type
     * @param buff    message data
     * @param timeout timeout in seconds
     * @return succ 0 or failed -1
     */
    public int addToQueue(byte type, byte[] buff, int timeout) {
        BufferData data = new BufferData();
        data.type = type;
        // The clone keeps later changes to the caller's array out of the queued packet. A null
        // buff throws NullPointerException here.
        data.data = buff.clone();

        try {
            // When the queue is full this blocks for up to timeout seconds. A timeout or an
            // interrupt both yield -1.
            if (false == sendqueue.offer(data, timeout, TimeUnit.SECONDS)) {
                Log.w(TAG, "put data into fail.");
                return -1;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "put to queue failed");
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * fetch thg message from queue, return null if empty or time-out
     *
     * @param timeout the value of timeout in milliseconds
     * @return the message
     */
    public BufferData fetchFromQueue(int timeout) {
        BufferData data = null;
        try {
            // The timeout here is in milliseconds, unlike the seconds used by addToQueue.
            data = sendqueue.poll(timeout, TimeUnit.MILLISECONDS);
            if (null != data) {
                return data;
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "put to queue failed");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * clear the queue
     */
    public void clear() {
        sendqueue.clear();
    }
}
