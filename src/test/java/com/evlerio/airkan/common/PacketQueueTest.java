/*
 * Checks PacketQueue as a bounded first-in first-out queue of BufferData. Judging by the asserted
 * waits, addToQueue takes a timeout in seconds and returns 0 or -1, and fetchFromQueue takes one
 * in milliseconds and returns null when it expires.
 */
package com.evlerio.airkan.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketQueueTest {

    @Test
    public void fetchesInOrderACopyOfWhatWasAdded() {
        // The constructor argument is the capacity: with 1, the second add already waits out its
        // timeout.
        PacketQueue queue = new PacketQueue(2);
        byte[] first = {1, 2};
        assertEquals(0, queue.addToQueue((byte) 3, first, 1));
        assertEquals(0, queue.addToQueue((byte) 4, new byte[] {9}, 1));
        // Changing the caller's array after the add must not reach the fetched data, so the queue
        // has to keep its own copy.
        first[0] = 7;
        BufferData data = queue.fetchFromQueue(100);
        assertEquals(3, data.type);
        assertArrayEquals(new byte[] {1, 2}, data.data);
        assertEquals(4, queue.fetchFromQueue(100).type);
    }

    @Test
    public void fullQueueTimesOutOnAdd() {
        PacketQueue queue = new PacketQueue(1);
        assertEquals(0, queue.addToQueue((byte) 1, new byte[0], 1));
        long start = System.currentTimeMillis();
        assertEquals(-1, queue.addToQueue((byte) 2, new byte[0], 1));
        assertTrue(System.currentTimeMillis() - start >= 900);
        // clear empties the queue, so the next add succeeds at once.
        queue.clear();
        assertEquals(0, queue.addToQueue((byte) 2, new byte[0], 1));
    }

    @Test
    public void emptyQueueTimesOutOnFetch() {
        PacketQueue queue = new PacketQueue(1);
        long start = System.currentTimeMillis();
        assertNull(queue.fetchFromQueue(200));
        assertTrue(System.currentTimeMillis() - start >= 150);
    }
}
