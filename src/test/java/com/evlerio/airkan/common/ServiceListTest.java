/*
 * Checks ServiceList, whose entries are told apart by name, type and IP. It covers refusal of
 * duplicates, lookups by name, type, display name and IP, removal, and the ParcelDeviceData view
 * returned by getDevices.
 */
package com.evlerio.airkan.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.airkan.common.aidl.ParcelService;
import com.evlerio.stub.ClientServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceListTest {
    private static final String TYPE = "_airkan._tcp.local.";

    /**
     * Builds a ServiceData with the fixed type, port 6088 and a single IP, so two services differ
     * only by name, IP and TXT text.
     */
    static ServiceData service(String name, String ip, String extraText) {
        ParcelService ps = new ParcelService();
        ps.name = name;
        ps.type = TYPE;
        ps.port = 6088;
        ps.ip = new String[] {ip};
        ps.extraText = extraText;
        return new ServiceData(ps);
    }

    @Test
    public void listsDevicesWithPlatformId() {
        ServiceList list = new ServiceList();
        // platform_id in the TXT text becomes the device's platformID; a null text gives 0.
        assertTrue(list.add(service("Living room", "127.0.0.1", ClientServiceStub.txt("platform_id=7"))));
        assertTrue(list.add(service("Bedroom", "127.0.0.1", null)));

        ParcelDeviceData[] devices = list.getDevices();
        assertEquals(2, devices.length);
        assertEquals("Living room", devices[0].mName);
        assertEquals(TYPE, devices[0].mType);
        assertEquals("127.0.0.1", devices[0].ip);
        assertEquals(7, devices[0].platformID);
        assertEquals(0, devices[1].platformID);
        // Devices and display names come back in insertion order.
        assertArrayEquals(new String[] {"Living room", "Bedroom"}, list.getDisplayNames());
    }

    @Test
    public void addRefusesDuplicatesAndKeepsACopy() {
        ServiceList list = new ServiceList();
        ServiceData sd = service("TV", "127.0.0.1", null);
        assertTrue(list.add(sd));
        assertFalse(list.add(service("TV", "127.0.0.1", null)));
        // another address is another entry
        assertTrue(list.add(service("TV", "127.0.0.2", null)));
        assertEquals(2, list.getList().size());
        // The list holds its own ServiceData rather than the object that was passed in.
        assertNotSame(sd, list.find("TV"));
    }

    @Test
    public void findsByNameTypeDisplayNameAndIgnoringIp() {
        ServiceList list = new ServiceList();
        list.add(service("TV", "127.0.0.1", null));
        // Name lookup ignores case, and so does the type comparison; a different type gives null.
        ServiceData stored = list.find("tv");
        assertEquals("TV", stored.name);
        assertSame(stored, list.find("TV", TYPE.toUpperCase()));
        assertNull(list.find("TV", "_rc._tcp.local."));
        assertSame(stored, list.findByDisplayName("tv"));
        assertNull(list.findByDisplayName("radio"));
        // find with a ServiceData also needs the IP to match. findIgnoreIP still matches despite a
        // different IP and TXT text, and a different name gives null.
        assertSame(stored, list.find(service("TV", "127.0.0.1", null)));
        assertNull(list.find(service("TV", "127.0.0.9", null)));
        assertSame(stored, list.findIgnoreIP(service("TV", "127.0.0.9", "other")));
        assertNull(list.findIgnoreIP(service("Radio", "127.0.0.1", null)));
    }

    @Test
    public void removesByDataAndByNameAndType() {
        ServiceList list = new ServiceList();
        list.add(service("A", "127.0.0.1", null));
        list.add(service("B", "127.0.0.1", null));
        // Removing with a different IP leaves both entries, since removal by data matches the IP
        // too.
        list.remove(service("A", "127.0.0.2", null));
        assertEquals(2, list.getList().size());
        list.remove(service("A", "127.0.0.1", null));
        assertNull(list.find("A"));
        // Removal by name ignores case, so b removes B.
        list.remove("b", TYPE);
        assertEquals(0, list.getDevices().length);
    }
}
