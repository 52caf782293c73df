/*
 * A map of device messages keyed by the caller's string, synchronized so the receiver thread and
 * UI callers can share it. Adding a message under an existing key replaces the old one. Both
 * snapshots follow HashMap iteration order.
 */
package com.drarano.dcp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DeviceManager {
	private HashMap<String, DCPMessage> hash = null;
	
	public DeviceManager() {
		hash = new HashMap<String, DCPMessage>();
	}
	
	public synchronized boolean addNewDevice(String key, DCPMessage device) {
		hash.put(key, device);
		return true;
	}
	
	public synchronized DCPMessage getDevice(String key) {
		return hash.get(key);
	}
	
	public synchronized void clear() {
		hash.clear();
	}
	
	/**
	 * Each message is followed by a comma, so two devices give "a,b," and none gives "".
	 */
	public synchronized String getAllDevices() {
		String result = "";
		Iterator<DCPMessage> iter = hash.values().iterator(); 
		while (iter.hasNext()) { 
			DCPMessage item = iter.next();
			result = result + item.getMessage() + ",";
		}
		return result;
	}
	
	/**
	 * Returns a new Vector, so callers can iterate it without holding this lock.
	 */
	public synchronized Vector<DCPMessage> getDeviceList() {
		Vector<DCPMessage> list = new Vector<DCPMessage>();
		Iterator<DCPMessage> iter = hash.values().iterator(); 
		while (iter.hasNext()) { 
			list.add(iter.next());
		}
		return list;
	}
	
	public synchronized void clearDeviceList() {
		hash.clear();
	}
}
