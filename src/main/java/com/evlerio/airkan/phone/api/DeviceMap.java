package com.evlerio.airkan.phone.api;

/**
 * Holds a model and display pair; both start null.
 */
class DeviceMap {
    public String model = null;
    public String display = null;
}
