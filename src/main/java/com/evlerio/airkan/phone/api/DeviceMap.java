package com.evlerio.airkan.phone.api;

/**
 * Holds a modle and display pair; both start null.
 */
class DeviceMap {
    public String modle = null;
    public String display = null;
}
