/*
 * Stand-in, for tests and the example only: the TVs that the service app has discovered, kept in
 * the project's ServiceList as the service app would keep them, and the connection to one of them.
 */
package com.evlerio.stub;

import com.evlerio.airkan.common.Constant;
import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.ServiceData;
import com.evlerio.airkan.common.ServiceList;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;

import java.util.Arrays;
import java.util.List;

public class TvList {
    static final String ADDRESS = "127.0.0.1";
    private final ServiceList mServices = new ServiceList();
    private int mLastHandle = 0;

    /** The last connect: its app, its device (null when not listed) and its handle. */
    public String appName;
    public ParcelDeviceData device;
    public int handle = 0;
    /** An unreachable TV fails its connection. */
    public boolean reachable = true;

    /** Result of the authentication: 0, -3 for an unreachable TV, -4 for an unlisted one. */
    int connect(String appName, String deviceName) {
        this.appName = appName;
        device = device(deviceName);
        handle = ++mLastHandle;
        return null == device ? -4 : reachable ? 0 : -3;
    }

    ParcelDeviceData add(String name, String type, String extraText) {
        ParcelService ps = new ParcelService();
        ps.name = name;
        ps.type = type;
        ps.port = Constant.SERVER_PORT;
        ps.ip = new String[] {ADDRESS};
        ps.extraText = extraText;
        mServices.add(new ServiceData(ps));
        return device(name);
    }

    ParcelDeviceData remove(String name) {
        ParcelDeviceData device = device(name);
        mServices.remove(device.mName, device.mType);
        return device;
    }

    /** The listed device of that name, or null. */
    ParcelDeviceData device(String name) {
        ServiceData sd = null == name ? null : mServices.find(name);
        if (null == sd) {
            return null;
        }
        MdnsExtraData extra = new MdnsExtraData();
        extra.parse(sd.extraText);
        return new ParcelDeviceData(sd.displayName, sd.type, sd.getIP(), sd.extraText, extra.getPlatformID());
    }

    void fill(List<ParcelDeviceData> devices) {
        devices.clear();
        devices.addAll(Arrays.asList(mServices.getDevices()));
    }
}
