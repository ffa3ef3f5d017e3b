package com.evlerio.remotecontroller.phone.api;

/**
 * One prefix-to-display-name pair. model is compared with startsWith.
 */
class DeviceMap {
	public String model = null;
	public String display = null;
}
