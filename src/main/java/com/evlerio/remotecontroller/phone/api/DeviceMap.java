package com.evlerio.remotecontroller.phone.api;

/**
 * One prefix-to-display-name pair. modle is compared with startsWith.
 */
class DeviceMap {
	public String modle = null;
	public String display = null;
}
