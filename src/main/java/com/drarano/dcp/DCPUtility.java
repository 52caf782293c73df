/*
 * Joins a DCPSender and a DCPReceiver that share one MAC into a request/reply helper.
 * executeCommand places a length-prefixed command in cmd for the sender thread to pick up, then
 * polls result. result is filled by receive on the receiver thread. Class 1 replies are stored as
 * devices keyed by their "M" field, and result becomes the list of all device messages. Any other
 * class sets the class 2 message, and result becomes that message. start must run before any
 * command can be sent or reply received.
 */
package com.drarano.dcp;

import com.drarano.dcp.event.DCPEvent;
import com.drarano.dcp.event.DCPListener;
import com.drarano.utility.Log;

import java.util.Vector;

public class DCPUtility implements DCPListener {
	/**
	 * volatile because the sender, the receiver and the caller of executeCommand each read or
	 * write it from their own thread.
	 */
	private volatile String cmd = "";
	private volatile String result = "";
	/**
	 * Used as the source MAC in sent frames and as the own address the receiver filters out.
	 */
	private String fake_mac = "FF:EE:DD:CC:BB:AA";
	private DCPSender snd = null;
	private DCPReceiver rcv = null;
	private DeviceManager dm = null;
	private DCPMessage choice_device = null;
	private DCPMessage choice_device_info = null;
	private volatile DCPMessage class2Message = null;
	
	public DCPUtility() {
		snd = new DCPSender(fake_mac);
		snd.setMaster(this);
		rcv = new DCPReceiver(fake_mac);
		rcv.addDCPListener(this);
		dm = new DeviceManager();
	}
	
	public void start() {
		snd.start();
		rcv.start();
	}
	
	public void stop() {
		snd.finish();
		rcv.finish();
	}
	
	public boolean receive(DCPEvent e) {
		// Reset on every event, so getClass2Message reflects only the most recent reply.
		setClass2Message(null);
		
		if (e.getSource() != null) {
			DCPMessage msg = (DCPMessage)e.getSource();
			int classType;
			try {
				// A non-numeric class type drops the message.
				classType = Integer.parseInt(msg.getClassType());
			} catch (NumberFormatException ex) {
				return false;
			}
			switch (classType) {
				case 1:
					String new_device = msg.get("M");
					// Entries with a broadcast "M" or with "D" equal to "DSM-350" are not
					// recorded.
					if (new_device.toUpperCase().equals("FF:FF:FF:FF:FF:FF") || msg.get("D").equals("DSM-350")) {
						break;
					}
					dm.addNewDevice(msg.get("M"), msg);
					// A non-empty result lets a waiting executeCommand return.
					result = dm.getAllDevices();
					Log.log("Class 1 result", msg.getMessage());
					break;
				default:
					setClass2Message(msg);
					result = msg.getMessage();
					Log.log("Class 2 result", result);
					break;
			}
		}
        return false;
	}
	
	public void setCommand(String cmd) {
		this.cmd = cmd;
	}
	
	public void clearCommand() {
		cmd = "";
	}
	
	public String getCommand() {
		return this.cmd;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getResult() {
		return result;
	}
	
	public Vector<DCPMessage> getDeviceList() {
		if (dm != null) {
			return dm.getDeviceList();
		}
		return null;
	}
	
	/**
	 * -1 clears the choice; any other index refers to a fresh copy in HashMap order, so it matches
	 * a displayed list only if no device was added since that list was taken.
	 */
	public void setTargetDevice(int index) {
		if (index == -1) {
			choice_device = null;
		} else {
			choice_device = dm.getDeviceList().elementAt(index);
		}
	}
	
	public DCPMessage getTargetDevice() {
		return choice_device;
	}
	
	public void setTargetDeviceInfo(DCPMessage info) {
		choice_device_info = info;
	}
	
	public DCPMessage getTargetDeviceInfo() {
		return choice_device_info;
	}
	
	public void setClass2Message(DCPMessage class2Message) {
		this.class2Message = class2Message;
	}
	
	public DCPMessage getClass2Message() {
		return class2Message;
	}
	
	public DCPSender getSender() {
		return snd;
	}
	
	public DCPMessage executeCommand(String command, int timeout) {
		result = "";
		// e.g. "ABC" becomes "3,ABC"; the sender thread strips the prefix before sending.
		cmd = command.length() + "," + command;
		Log.log("execute Command", cmd);
		long start_time = System.currentTimeMillis();
		// timeout is in seconds and result is checked every 200 ms; the reply is rebuilt with
		// setMessage after adding its length prefix.
		while (System.currentTimeMillis() - start_time < timeout * 1000) {
			try {
				if (result.equals("")) {
					Thread.sleep(200);
				} else {
					return DCPMessage.setMessage(result.length() + "," + result);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void clearDeviceList() {
		dm.clearDeviceList();
	}
	
	/**
	 * Makes up to retry attempts, each with the full timeout; a retry of 0 or less returns null
	 * without sending.
	 */
	public DCPMessage retryExecuteCommand(String command, int timeout, int retry) {
		DCPMessage reply = null;
		for (int retryCount = 0; retryCount < retry; retryCount++) {
			Log.log("retryExecuteCommand():" + retryCount, command);
			reply = executeCommand(command, timeout);
			if (reply != null) {
				break;
			}
		}
		return reply;
	}
}
