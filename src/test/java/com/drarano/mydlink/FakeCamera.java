package com.drarano.mydlink;

import com.drarano.dcp.DCPMessage;
import com.drarano.dcp.DCPUtility;
import com.drarano.dcp.event.DCPEvent;

import java.util.Vector;

/**
 * Test helper: a camera that answers the commands DCPUtility hands to its sender, in place of the
 * sender and the network, through the DCP encoding and DCPUtility.receive.
 */
class FakeCamera extends Thread {
	static final String MAC = "02:00:00:00:00:09";
	final DCPUtility dcp = SetupWizard.getDCPUtility();
	final Vector<String> commands = new Vector<String>();
	String model, p, g = "0", w;
	boolean storesPassword = true;
	boolean repliesWithPassword = true;
	boolean storesRegisteredFlag = true;
	private volatile boolean running = true;

	/**
	 * Found by a discovery and chosen as the target device, as on page 2.
	 */
	FakeCamera(String model, String p, String w) {
		this.model = model;
		this.p = p;
		this.w = w;
		setDaemon(true);
		dcp.clearCommand();
		dcp.clearDeviceList();
		dcp.receive(event("1;M=" + MAC + ";D=" + model + ";G=0;I=169.254.0.9;W=" + w));
		dcp.setTargetDevice(0);
		start();
	}

	static DCPEvent event(String message) {
		return new DCPEvent(DCPMessage.parse(DCPMessage.setMessage(message).encodeMessage()));
	}

	String info() {
		return "2;M=" + MAC + ";D=" + model + (repliesWithPassword ? ";P=" + p : "") + ";G=" + g
				+ ";U=12345678.test;W=" + w + ";Y=";
	}

	public void run() {
		while (running) {
			String cmd = dcp.getCommand();
			if (!cmd.equals("")) {
				dcp.clearCommand();
				DCPMessage msg = DCPMessage.setMessage(cmd.substring(cmd.indexOf(",") + 1));
				commands.add(msg.getMessage());
				if (storesPassword && !msg.get("P").equals(""))
					p = msg.get("P");
				if (storesRegisteredFlag && !msg.get("G").equals(""))
					g = msg.get("G");
				dcp.receive(event(msg.getClassType().equals("9") ? "9;M=" + MAC + ";D=" + model : info()));
			}
			try {
				sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void finish() {
		running = false;
	}
}
