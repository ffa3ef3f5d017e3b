/*
 * Static helpers that find the device's local IPv4 address, MAC addresses and Wi-Fi state through
 * the Android connectivity and Wi-Fi services, Java network interfaces and the kernel ARP table.
 * getLocalIP(Context) picks its source by active network type: the Wi-Fi service for Wi-Fi,
 * interfaces named like eth for Ethernet, and any non-loopback interface otherwise. The address
 * lookups return null or an empty string on failure, while getMacByIP lets file I/O errors
 * propagate.
 */
package com.evlerio.dknet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DKNetworkUtils {
	private static String TAG = "DKNetworkUtils";
	
	/**
	 * WifiInfo packs the first octet in the low byte, so bytes are read from least to most
	 * significant; for 0x0100A8C0 this gives 192.168.0.1. Masking with 0xFF removes the sign
	 * extension that >> adds to the top byte.
	 */
	private static String ip2String(int ip) {
		return String.format("%d.%d.%d.%d", 
				(ip & 0xFF), 
				(ip >> 8 & 0xFF), 
				(ip >> 16 & 0xFF),
				(ip >> 24 & 0xFF));
	}
	
	/**
	 * True only when some active network is connected and the Wi-Fi network's state is CONNECTED;
	 * it does not check that Wi-Fi is the active network.
	 */
	public static boolean isUsingWifi(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connManager =
        		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if ((null != connManager) && 
        		(null != connManager.getActiveNetworkInfo()) &&
        		connManager.getActiveNetworkInfo().isConnected()) {
        	
        	// state.CONNECTED ==> wifi 已连接
    		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	if (null != wifi && NetworkInfo.State.CONNECTED == wifi.getState()) {
        		return true;
        	} else {
        		return false;
        	}
        } else {
        	return false;
        }	
	}
	
	public static String getWifiAddress(Context context) {
    	String ret = null;
    	WifiManager wifiManager =
				(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	
    	if (null == wifiManager) {
    		Log.i(TAG, "wifi manager is not ready, ignore");
    	} else {	
    		int state = wifiManager.getWifiState();
    		
    		if (WifiManager.WIFI_STATE_ENABLED == state) {
    			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    			ret = ip2String(wifiInfo.getIpAddress());
    		} else {
    			Log.i(TAG, "wifi not enabled, ignore");
    		}
    	}
    	
    	return ret;
    }
	
	/**
	 * Returns the first IPv4 address of the first non-loopback interface whose lower-cased name
	 * contains eth. IPv6 addresses are logged and skipped, and null is returned if nothing matches
	 * or enumeration fails.
	 */
	private static String getEthernetAddress(Context context) {
		String ip = null;
		Enumeration<NetworkInterface> netInterfaces = null;
		
		try {
			netInterfaces = NetworkInterface.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				Log.d(TAG, "DisplayName:" + ni.getDisplayName());
				Log.d(TAG, "Name:" + ni.getName());
				if (!ni.isLoopback()
					&& ni.getName().toLowerCase().contains("eth")) {
					for (Enumeration<InetAddress> ips = ni.getInetAddresses(); ips.hasMoreElements();) {
						InetAddress intf = ips.nextElement();
						
						if (intf instanceof Inet4Address) {
							ip =intf.getHostAddress();
							Log.i(TAG, "\tIP:" + ip);
							return ip;
						} else if (intf instanceof Inet6Address) {
							Log.i(TAG, "\tIPv6:" + intf.getHostAddress());
						} else {
							Log.w(TAG, "\tinvalid ip");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	/**
	 * Any exception, including a missing connectivity service, is printed and yields null; having
	 * no connected active network also yields null.
	 */
	public static String getLocalIP(Context context) {
		String ip = null;
		
		try {
			 ConnectivityManager connManager =
			        		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
	        if (null != activeNetwork && activeNetwork.isConnected()) {
	            switch (activeNetwork.getType()) {
	                case ConnectivityManager.TYPE_WIFI:
	                	ip = getWifiAddress(context);
	                	Log.i(TAG, "Wifi is active connectivity: " + ip);
	                	break;
	                case ConnectivityManager.TYPE_ETHERNET:
	                	ip = getEthernetAddress(context);
	                	Log.i(TAG, "Ethernet is active connectivity: " + ip);
	                	break;
	                default:	
	                	// Other network types fall back to scanning every interface.
	                	ip = getLocalIP();
	                	Log.i(TAG, "Unknown active connectivity: " + activeNetwork.getType() + " ip: " + ip);
	            }
	        } else {
	            Log.e(TAG, "There is no activeConnectivity");
	        }
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        return ip;
	}
	
    /**
     * Returns the first IPv4 address found on any non-loopback interface, in enumeration order, so
     * with several such interfaces the result depends on that order.
     */
    private static String getLocalIP() {
        Enumeration<NetworkInterface> netInterfaces = null;
        String ip = null;
        try {   
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
            	NetworkInterface ni = netInterfaces.nextElement();
                Log.d(TAG, "DisplayName:" + ni.getDisplayName());
                Log.d(TAG, "Name:" + ni.getName());
                if (!ni.isLoopback()) {
                	for (Enumeration<InetAddress> ips = ni.getInetAddresses(); ips.hasMoreElements();) {
                		InetAddress intf = ips.nextElement();
                		if (intf instanceof Inet4Address) {
                    		ip =intf.getHostAddress();
                    		Log.d(TAG, "IP:" + ip);
                    		return ip;
                    	} else if (intf instanceof Inet6Address) {
                    		Log.d(TAG, "IPv6:" + intf.getHostAddress());
                    	} else {
                    		Log.w(TAG, "invalid ip");
                    	}
                	}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }
    
    /**
     * name is matched as a substring of the lower-cased interface name, so it must be lower case
     * to match. The first matching interface with a hardware address wins, and its bytes become
     * two-digit lower-case hex with no separators: 00 1A 2B 3C 4D 5E gives 001a2b3c4d5e. An empty
     * string means no match.
     */
    public static String getMacAddress(String name) {
    	try {
    		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
    		while (en.hasMoreElements()) {
    			NetworkInterface intf = en.nextElement();
    			Log.d(TAG, intf.toString());
    			if (intf.getName().toLowerCase().contains(name))
    			{
    				byte[] ha = intf.getHardwareAddress();
    				if (ha != null) {
    					StringBuilder sb = new StringBuilder();
    					for (int i = 0; i < ha.length; i++) {
    						sb.append(String.format("%1$02x", ha[i]));
    					}
    					return sb.toString();
    				}
    			}

    		}
    		return "";
    	} catch (SocketException ex) {
    		Log.e(TAG, ex.toString());
    		return "";
    	}
    }

    /**
     * Unlike isUsingWifi, this looks only at the Wi-Fi network's own connected flag and ignores
     * the active network.
     */
    public static boolean isWifiConnected(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connManager =
        		(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        if (null != wifi && wifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the BSSID of the access point Wi-Fi is associated with, or null when there is no
     * connection info or no BSSID.
     */
    public static String getWifiAPMac(Context context) {
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo(); 
    	if (null != wifiInfo) {
    		if (wifiInfo.getBSSID() != null) {
    			Log.d("AP MAC: ", wifiInfo.getBSSID());
    			return wifiInfo.getBSSID();
    		}
    	}
    	
    	return null;
    }
    
    public static String getMacByIP(String ipAddress) throws IOException {
    	// looks the ip up in the kernel ARP table, retrying a few times
    	if (ipAddress == null) {
    		return null;
    	}
    	
    	int retryTime = 0;
    	
    	// Each pass reopens the file, so entries added since the last pass are seen.
    	while (true)
    	{
	        String[] ipmac = null;
	        String line = "";
	        BufferedReader reader = new BufferedReader(new FileReader(new File("/proc/net/arp")));
	        
	        // A null first read means the file has no lines yet; it is reopened every second until
	        // a first line appears, and this wait has no retry limit.
	        while ((line = reader.readLine()) == null) {
	        	reader.close();
	        	try {
	        		Thread.sleep(1000);
	        	} catch (InterruptedException e) {
	        		e.printStackTrace();
	        	}
	        	
	        	reader = new BufferedReader(new FileReader(new File("/proc/net/arp")));
	        }
	
	        while (line != null) {
	            ipmac = line.split("[ ]+");
	            // The header row's first token is IP, so that row is skipped.
	            if (ipmac[0].matches("IP")) {
	                line = reader.readLine();
	                continue;
	            }
	            
	            // Columns are split on runs of spaces; column 0 is the IP and column 3 the
	            // hardware address, and the IP comparison ignores case.
	            String ip = ipmac[0];
	            if (ip.equalsIgnoreCase(ipAddress)) {
	            	Log.d(TAG, "found the mac: " + ipmac[3]);
	            	reader.close();
	            	return ipmac[3];
	            }
	            
	            line = reader.readLine();
	        }
	        
	        reader.close();
	        
	        // Three full passes are made: after the third miss retryTime is 3, which is above 2,
	        // so null is returned. The thread sleeps one second between passes.
	        if (++retryTime > 2) {
	        	Log.e(TAG, "failed to find mac for ip: " + ipAddress);
	        	return null;
	        }
	        
	        try {
        		Thread.sleep(1000);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
    	}
    }
}
