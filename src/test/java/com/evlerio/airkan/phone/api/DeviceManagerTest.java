/*
 * Checks the device manager's life cycle against the stub TV: discovery updates through the
 * listener and queryDevices, the speaker connected by the service, the current service after a
 * video cast, and the exceptions thrown before any binding. close() must stop the HTTP server and
 * unbind both services, and a later open() must bind them again.
 */
package com.evlerio.airkan.phone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlerio.airkan.common.AirkanException;
import com.evlerio.airkan.common.Constant;
import com.evlerio.airkan.common.ServiceData;
import com.evlerio.airkan.common.aidl.ParcelConnectedAppInfo;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.stub.ClientServiceStub;
import com.evlerio.stub.ServiceAppStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DeviceManagerTest extends CastTestBase {

    @Test
    public void discoversTvsAndCloses() throws Exception {
        assertEquals(Arrays.asList("opened"), events);
        List<ParcelDeviceData> devices = new ArrayList<ParcelDeviceData>();
        dm.queryDevices(devices);
        assertEquals(1, devices.size());
        assertEquals(TV, devices.get(0).mName);
        // The stub TV is reported at the loopback address.
        assertEquals("127.0.0.1", devices.get(0).ip);

        tv.addTv("Bedroom", ClientServiceStub.TYPE, null);
        tv.removeTv(TV);
        idle();
        // Added and removed events arrive in the order in which the stub made the changes, after
        // the single opened event.
        assertEquals(Arrays.asList("opened", "added:Bedroom", "removed:" + TV), events);
        assertEquals(ClientServiceStub.TYPE, dm.getType("Bedroom"));
        // A removed device no longer has a type.
        assertNull(dm.getType(TV));

        assertTrue(app.bound.containsValue(ServiceAppStub.CLIENT_ACTION));
        assertTrue(app.bound.containsValue(ServiceAppStub.HTTP_ACTION));
        // Started here so that the check after close() shows that close stops it.
        app.http.startHttpd();
        dm.close();
        assertFalse(app.http.running);
        assertTrue(app.bound.isEmpty());

        // opened again, it binds both services again
        dm.open();
        idle();
        assertTrue(app.bound.containsValue(ServiceAppStub.CLIENT_ACTION));
        assertTrue(app.bound.containsValue(ServiceAppStub.HTTP_ACTION));
    }

    @Test
    public void speakerConnectedByTheServiceBecomesTheCurrentDevice() {
        tv.connectSpeaker("Speaker");
        idle();
        assertTrue(events.contains("speaker:Speaker"));
        assertEquals("Speaker", dm.getConnectDeviceName());
        assertEquals(ServiceData.KBTSpeaker, dm.getConnectDeviceType());
    }

    @Test
    public void currentServiceFollowsTheCast() throws Exception {
        ParcelConnectedAppInfo info = new ParcelConnectedAppInfo();
        dm.queryCurrentService(info);
        // Before any cast, the reported type is the null service type.
        assertEquals(Constant.SERVICE_TYPE_NULL, info.mCurrentServiceType);

        VideoManager vm = new VideoManager("player", dm, this);
        vm.setVideoURI("http://media.test/v.mp4", "Movie", 0);
        vm.playTo(TV);
        idle();
        assertEquals(TV, dm.getConnectDeviceName());
        assertEquals(ClientServiceStub.TYPE, dm.getConnectDeviceType());
        dm.queryCurrentService(info);
        // The app name is the one passed to the VideoManager constructor.
        assertEquals("player", info.AppName);
        assertEquals(Constant.SERVICE_TYPE_VIDEO, info.mCurrentServiceType);
    }

    @Test
    public void callsBeforeTheServiceIsBoundThrow() {
        // This manager is never opened, so no service is bound and both queries must throw
        // AirkanException.
        DeviceManager unopened = new DeviceManager(context, this);
        try {
            unopened.queryDevices(new ArrayList<ParcelDeviceData>());
            fail();
        } catch (AirkanException expected) {
        }
        try {
            unopened.queryCurrentService(new ParcelConnectedAppInfo());
            fail();
        } catch (AirkanException expected) {
        }
    }
}
