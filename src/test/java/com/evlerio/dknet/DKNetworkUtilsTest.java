/*
 * Checks DKNetworkUtils against Robolectric's connectivity and Wi-Fi shadows, and against the real
 * interfaces of the machine running the test. setUp gives the Wi-Fi manager an enabled connection
 * with a fixed address and access-point MAC, and setNetwork then chooses which network type is
 * active and whether it is connected. The Wi-Fi answers come from the shadows. The Ethernet,
 * mobile and MAC checks read the host's interfaces, so they need a non-loopback interface, an
 * eth-named one for Ethernet, and one with a hardware address.
 */
package com.evlerio.dknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DKNetworkUtilsTest {
    private Context context;
    private ConnectivityManager connectivity;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // These are the address and BSSID that the Wi-Fi tests expect back from getLocalIP,
        // getWifiAddress and getWifiAPMac.
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
    }

    private void setNetwork(int type, boolean connected) {
        // The same info is set as the active network and for its type, so lookups by either route
        // agree; the network always stays available, and the last argument marks it connected only
        // when asked.
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkInfo(type, network);
    }

    @Test
    public void localIpComesFromWifiWhenWifiIsActive() {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals("192.168.1.23", DKNetworkUtils.getLocalIP(context));
        assertEquals("192.168.1.23", DKNetworkUtils.getWifiAddress(context));
        assertTrue(DKNetworkUtils.isUsingWifi(context));
        assertTrue(DKNetworkUtils.isWifiConnected(context));
        assertEquals("00:11:22:33:44:55", DKNetworkUtils.getWifiAPMac(context));
    }

    @Test
    public void noLocalIpWithoutConnectionOrWithWifiOff() {
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        // A disconnected active Wi-Fi gives no local IP, even though the Wi-Fi manager still holds
        // an address.
        assertNull(DKNetworkUtils.getLocalIP(context));
        assertFalse(DKNetworkUtils.isUsingWifi(context));
        assertFalse(DKNetworkUtils.isWifiConnected(context));

        wifi.setWifiEnabled(false);
        // With Wi-Fi switched off, getWifiAddress returns null although the connection info is
        // unchanged.
        assertNull(DKNetworkUtils.getWifiAddress(context));
    }

    @Test
    public void noWifiNetworkTypeMeansNoWifi() {
        setNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        // With no Wi-Fi entry at all, both checks answer false instead of failing.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(DKNetworkUtils.isUsingWifi(context));
        assertFalse(DKNetworkUtils.isWifiConnected(context));
    }

    /** The address found for the active network belongs to a non-loopback interface named so. */
    private void assertInterfaceAddress(int type, String nameFilter) throws Exception {
        setNetwork(type, true);
        String ip = DKNetworkUtils.getLocalIP(context);
        assertNotNull(ip);
        boolean found = false;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                // A match needs one address of a non-loopback interface whose name contains the
                // filter to equal the reported IP; an empty filter accepts any name.
                found |= !ni.isLoopback() && ni.getName().contains(nameFilter) && address.getHostAddress().equals(ip);
            }
        }
        assertTrue("an address of a non-loopback interface: " + ip, found);
    }

    @Test
    public void ethernetAndOtherNetworksScanTheInterfaces() throws Exception {
        // Ethernet must pick an eth-named interface, while mobile accepts any non-loopback one.
        assertInterfaceAddress(ConnectivityManager.TYPE_ETHERNET, "eth");
        assertInterfaceAddress(ConnectivityManager.TYPE_MOBILE, "");
    }

    @Test
    public void macAddressByInterfaceName() throws Exception {
        NetworkInterface withMac = null;
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            // Keeps the first interface in enumeration order that has a non-empty hardware
            // address.
            if (withMac == null && ni.getHardwareAddress() != null && ni.getHardwareAddress().length > 0) {
                withMac = ni;
            }
        }
        assertNotNull("this machine has an interface with a hardware address", withMac);
        StringBuilder expected = new StringBuilder();
        for (byte b : withMac.getHardwareAddress()) {
            // Each byte becomes two lower-case hex digits with no separators: bytes 0x0A and 0xFF
            // give 0aff.
            expected.append(String.format("%02x", b & 0xff));
        }
        assertEquals(expected.toString(), DKNetworkUtils.getMacAddress(withMac.getName().toLowerCase()));
        // An unknown interface name gives an empty string, not null.
        assertEquals("", DKNetworkUtils.getMacAddress("no-such-interface"));
    }

    @Test
    public void macByIpReadsTheArpTable() throws Exception {
        assertNull(DKNetworkUtils.getMacByIP(null));
        // An address from a range reserved for documentation is not expected in the ARP table, so
        // no MAC is found.
        assertNull(DKNetworkUtils.getMacByIP("203.0.113.254"));
    }
}
