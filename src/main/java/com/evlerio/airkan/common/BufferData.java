package com.evlerio.airkan.common;

/**
 * One queued message of PacketQueue: its type byte and its data bytes.
 */
public class BufferData {
    public byte type;
    public byte[] data;
}
