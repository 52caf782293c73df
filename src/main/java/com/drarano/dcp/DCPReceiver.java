/*
 * A background thread that listens for UDP datagrams on port 5978 and turns them into DCPMessage
 * events. Each datagram has a 14-byte header (two bytes, destination MAC at offset 2, source MAC
 * at offset 8) followed by an encoded message. Packets whose source is this receiver's own MAC are
 * ignored. Packets addressed to this MAC or to broadcast are parsed and passed as a DCPEvent to
 * each listener, in the order added, on this thread. finish closes the socket and ends the loop.
 */
package com.drarano.dcp;

import com.drarano.dcp.event.DCPEvent;
import com.drarano.dcp.event.DCPListener;
import com.drarano.utility.Tool;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Vector;

import javax.swing.JOptionPane;

public class DCPReceiver extends Thread {
	private String mac = "";
	private Vector<DCPListener> listenerlist = null;
	private DatagramSocket socket = null;
	private boolean running = false;
	
	public DCPReceiver(String mac) {
		this.mac = mac;
		listenerlist = new Vector<DCPListener>();
	}
	
	public void addDCPListener(DCPListener l) {
		listenerlist.add(l);
	}
	
	public void run() {
		int port = 5978;
        try {
			socket = new DatagramSocket(port);
			socket.setBroadcast(true);
			socket.setReuseAddress(true);
	
			// One buffer and packet are reused for every datagram; bytes past 256 are dropped by
			// receive.
			byte[] buf = new byte[256];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
	        running = true;
			while(running) {
				try {
					socket.receive(packet);
		        } catch (IOException e) {
					e.printStackTrace();
					continue;
				}
				byte[] s_mac = new byte[6];
				byte[] d_mac = new byte[6];
				// The MACs are copied before the length test, so a short packet reads leftover
				// bytes here and is then rejected by the length >= 14 check.
				System.arraycopy(buf, 2, d_mac, 0, 6);
				System.arraycopy(buf, 8, s_mac, 0, 6);
				String ss_mac = Tool.MACBytes2String(s_mac).toLowerCase();
				String sd_mac = Tool.MACBytes2String(d_mac).toLowerCase();
				//is data from other machines and data is for me.
				if (packet.getLength() >= 14 && !ss_mac.equals(mac.toLowerCase()) && (sd_mac.equals(mac.toLowerCase()) || sd_mac.toUpperCase().equals("FF:FF:FF:FF:FF:FF"))) {
					//convert string->bytes->string->command to universal command.
					System.arraycopy(buf, 14, buf, 0, packet.getLength() - 14);
					// The whole 256-byte buffer is turned into a String and then cut to the
					// payload length; the cut assumes one character per byte.
					String str = new String(buf).substring(0, packet.getLength() - 14);
					DCPMessage msg = DCPMessage.parse(str);
					if (msg != null) {
						DCPEvent e = new DCPEvent(msg);
						for (int i = 0; i < listenerlist.size(); i++) {
							listenerlist.elementAt(i).receive(e);
						}
					}
				}
				// An interrupt during this pause leaves the loop through the InterruptedException
				// handler, and finally closes the socket.
				sleep(10);
			}
        } catch (IOException e) {
        	System.out.println(e.getMessage());
        	// String.valueOf guards against a null message; a port already bound elsewhere shows a
        	// dialog and ends the process.
        	if (String.valueOf(e.getMessage()).contains("Address already in use")) {
	        	JOptionPane.showMessageDialog(null, "Unable to listen on network interface.\nPlease close other setup wizard and retry it.", "", JOptionPane.WARNING_MESSAGE);
	        	System.exit(0);
        	}
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
	
	/**
	 * Closing the socket unblocks a pending receive so that the loop can observe running as false.
	 */
	public void finish() {
		if (socket != null) {
			socket.close();
		}
		running = false;
	}
}
