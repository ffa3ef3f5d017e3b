package com.evlerio.remotecontroller.phone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.stub.ClientServiceStub;
import com.evlerio.stub.RCClientServiceStub;
import com.evlerio.stub.ServiceAppStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RCManagerTest implements DeviceManager.OnDeviceChangeListener, RCManager.OnRCEventListener {
    static final String TV = "Living room";
    final List<String> events = new ArrayList<String>();
    ServiceAppStub app;
    RCClientServiceStub tv;
    DeviceManager dm;

    @Before
    public void openDeviceManager() throws Exception {
        // Fixed Build values, so any device-dependent value, such as the device name asserted in
        // connectsSendsKeysAndPlays, is the same on every run.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("MI 2S");
        app = new ServiceAppStub();
        tv = app.rc;
        tv.addTv(TV, RCClientServiceStub.TYPE, null);
        dm = new DeviceManager(app.context(RuntimeEnvironment.getApplication()), this);
        dm.open();
        idle();
        dm.queryDevices(new ArrayList<ParcelDeviceData>());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    RCManager connect() throws Exception {
        // Each call makes a new manager, and the app name "remote" is what
        // connectsSendsKeysAndPlays expects the TV side to record.
        RCManager rc = new RCManager("remote", dm, this);
        rc.connect(TV);
        idle();
        return rc;
    }

    /**
     * Each callback adds a tag, with the device name or message after a colon, so onOpened from
     * setup is always the first entry.
     */
    public void onOpened() { events.add("opened"); }
    public void onDeviceAdded(ParcelDeviceData device) { events.add("added:" + device.mName); }
    public void onDeviceRemoved(ParcelDeviceData device) { events.add("removed:" + device.mName); }
    public void onConnected() { events.add("connected"); }
    public void onDisconnected() { events.add("disconnected"); }
    public void onError(String msg) { events.add("error:" + msg); }

    @Test
    public void discoversTvsAndCloses() throws Exception {
        List<ParcelDeviceData> devices = new ArrayList<ParcelDeviceData>();
        dm.queryDevices(devices);
        assertEquals(1, devices.size());
        assertEquals(TV, devices.get(0).mName);
        // Both changes are posted and delivered on idle in posting order, which gives
        // added:Bedroom before the removal.
        tv.addTv("Bedroom", RCClientServiceStub.TYPE, null);
        tv.removeTv(TV);
        idle();
        assertEquals(Arrays.asList("opened", "added:Bedroom", "removed:" + TV), events);
        assertEquals(RCClientServiceStub.TYPE, dm.getType("Bedroom"));
        assertNull(dm.getType(TV));

        dm.close();
        assertTrue(app.bound.isEmpty());
        try {
            dm.queryDevices(devices);
            fail();
        } catch (AirkanException expected) {
        }
    }

    @Test
    public void connectsSendsKeysAndPlays() throws Exception {
        RCManager rc = connect();
        // "opened" comes from setup, and "connected" comes from the auth response that connect()
        // idled for.
        assertEquals(Arrays.asList("opened", "connected"), events);
        assertEquals(TV, tv.tvs.device.mName);
        assertEquals("remote", tv.tvs.appName);
        assertEquals(TV, dm.getConnectDeviceName());
        assertEquals(RCClientServiceStub.TYPE, dm.getConnectDeviceType());

        rc.sendKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP), "extra text");
        idle();
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, tv.keyEvent.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, tv.keyEvent.getAction());
        assertEquals("extra text", tv.extra);

        // The URL is null here, yet the TV receives an empty string, and 42, 3 and 1 land in
        // mediaID, ci and preferSource.
        rc.play("Episode", 42L, 3, 1, null);
        idle();
        assertEquals("Episode", tv.basicInfo.title);
        assertEquals("", tv.basicInfo.url);
        assertEquals("小米手机2", tv.basicInfo.deviceName);
        assertEquals(42L, tv.videoInfo.mediaID);
        assertEquals(3, tv.videoInfo.ci);
        assertEquals(1, tv.videoInfo.preferSource);
        rc.play("Movie", 0L, 0, 0, "http://media.test/m.mp4");
        idle();
        assertEquals("http://media.test/m.mp4", tv.basicInfo.url);

        rc.disconnect();
        idle();
        assertNull(tv.tvs.device);
    }

    @Test
    public void invalidRequestsThrow() throws Exception {
        RCManager rc = new RCManager("remote", dm, this);
        // "Caster" has the client service type rather than the remote-control type, so connecting
        // to it must throw just as the unknown "Nowhere" does.
        tv.addTv("Caster", ClientServiceStub.TYPE, null);
        idle();
        for (String device : new String[] {"Nowhere", "Caster"}) {
            try {
                rc.connect(device);
                // The message names the device that failed to throw.
                fail(device);
            } catch (AirkanException expected) {
            }
        }
        try {
            rc.sendKey(null, "extra");
            fail();
        } catch (AirkanException expected) {
        }
        try {
            rc.play(null, 1L, 1, 0, "");
            fail();
        } catch (AirkanException expected) {
        }

        // a connect refused before the service is bound is tried again in full once it is
        dm.close();
        rc = new RCManager("remote", dm, this);
        try {
            rc.connect(TV);
            fail();
        } catch (AirkanException expected) {
        }
        dm.open();
        idle();
        dm.queryDevices(new ArrayList<ParcelDeviceData>());
        rc.connect(TV);
        idle();
        assertTrue(events.contains("connected"));
    }

    @Test
    public void tvEventsReachTheListener() throws Exception {
        connect();
        tv.tvInform("busy");
        tv.tvDisconnect();
        idle();
        assertEquals(Arrays.asList("opened", "connected", "error:RemoteError: busy", "disconnected"), events);

        // The later checks use contains because events keeps every entry from the first connect,
        // and with the TV unreachable a local connection error is expected.
        tv.tvs.reachable = false;
        connect();
        assertTrue(events.contains("error:LocalError: Connection Error"));
        tv.removeTv(TV);
        connect();
        assertTrue(events.contains("error:LocalError: Can not connect to TV. Ret: -4"));
    }
}
