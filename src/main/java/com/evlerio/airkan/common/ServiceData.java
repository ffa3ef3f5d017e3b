/*
 * Holds one discovered service's name, type, port, address list and extra text, plus a display
 * name. Equality comes in two strengths: equalsIgnoreIP matches on name, type and port, while
 * equals also needs the same last address and extra text. Both first compare string hashes as a
 * quick filter. getIP treats the last array element as the current address.
 */
package com.evlerio.airkan.common;

import com.evlerio.airkan.common.aidl.ParcelService;

import java.util.Objects;

public class ServiceData {
	private static String TAG = "ServiceData";
    public static final String KBTSpeaker = "BTSpeaker";

    public String name;
	public String type;
	public int port;
	public String[] ip;
	public String displayName;
	public String extraText;
	
	public ServiceData() {
		
	}
	
	/**
	 * Copies the address array so later changes to the parcel's array don't reach this object;
	 * displayName starts as the service name.
	 */
	public ServiceData(ParcelService ps) {
		name = ps.name;
		type = ps.type;
		port = ps.port;
		if (null != ps.ip) {
			ip = ps.ip.clone();
		} else {
			ip = null;
		}
		displayName = name;
		extraText = ps.extraText;
	}
	
	public ServiceData(ServiceData sd) {
		name = sd.name;
		type = sd.type;
		port = sd.port;
		if (null != sd.ip) {
			ip = sd.ip.clone();
		}
		displayName = sd.displayName;
		extraText = sd.extraText;
	}
	
	public boolean equalsIgnoreIP(ServiceData srv) {
		int hash = hashWithoutIP();
		int srvhash = srv.hashWithoutIP();
		Log.d(TAG, "ignore ip, source hash:"+hash+" dest hash:"+srvhash);
		return hash == srvhash && Objects.equals(name, srv.name) && Objects.equals(type, srv.type) && port == srv.port;
	}
	public boolean equals(ServiceData srv) {
		int hash = hash();
		int srvhash = srv.hash();
		Log.d(TAG, "source hash:"+hash+" dest hash:"+srvhash);
		return hash == srvhash && equalsIgnoreIP(srv) && Objects.equals(getIP(), srv.getIP())
				&& Objects.equals(extraText, srv.extraText);
	}
	
	/**
	 * Hashes the joined text, where null fields become "null": name "tv", type "_x._tcp", port 80,
	 * no addresses and no extra text hash "tv_x._tcp80nullnull".
	 */
	public int hash() {
	    String value = name+type+port+getIP()+extraText;
		int hash = value.hashCode();
		Log.d(TAG, "hash:"+hash+" fulltext:"+value);
		return hash;
	}
	
	public int hashWithoutIP() {
        String value = name+type+port;
		int hash = value.hashCode();
		Log.d(TAG, "hash:"+hash+" without ip:"+value);
		return hash;
	}
	
	public String getIP() {
		if (null == ip) return null;
		if (ip.length > 0) {
			return ip[ip.length - 1];
		}
		return null;
	}
}
