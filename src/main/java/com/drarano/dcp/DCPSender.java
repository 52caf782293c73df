package com.drarano.dcp;

import com.drarano.dcp.event.DCPListener;
import com.drarano.utility.Log;
import com.drarano.utility.Tool;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class DCPSender extends Thread {
	private String mac = "";
	private Vector<DCPListener> listenerlist = null;
	/**
	 * Local non-loopback IPv4 addresses, filled at construction; send binds one socket to each of
	 * them in turn.
	 */
	private Vector<InetAddress> netinterface = null;
	private DCPListener master = null;
	private boolean running = false;
	
	public DCPSender(String mac) {
		this.mac = mac;
		listenerlist = new Vector<DCPListener>();
		netinterface = new Vector<InetAddress>();
		
		scanNetworkInterface();
	}
	
	public void run() {
		running = true;
		while(running) {
			if (master != null) {
				if (!master.getCommand().equals("")) {
					// The first token is the length prefix added by executeCommand and the second
					// is the command text, so any text after a further comma is cut off.
					StringTokenizer st = new StringTokenizer(master.getCommand(), ",");
					// A bare "CLS" has no prefix and is discarded without sending.
					if (master.getCommand().equals("CLS")) {
						master.clearCommand();
						continue;
					} else {
						if (st.countTokens() < 2) {
							master.clearCommand();
							continue;
						} else {
							st.nextToken();
							String command = st.nextToken();
							if (command.equals("CLS")) {
								master.clearCommand();
							} else if (command.equals("START DLDP") || command.equals("STOP DLDP") || command.equals("CHECK INT") || command.equals("START LINK") || command.equals("START HTTP") || command.equals("CHECK DLDP") || command.equals("START UTF8") || command.equals("STOP UTF8")) {
								// these commands are not sent to the device
							} else {
								send(command);
							}
							master.clearCommand();
						}
					}
				}
				// Cleared on every poll, even when already empty, so each command is handled at
				// most once.
				master.clearCommand();
			}
			try {
				sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void finish() {
		running = false;
	}
	
	public void send(String message) {
		Log.log("Send cmd", message);
		if (message != null) {
			DCPMessage msg = DCPMessage.setMessage(message);
			byte[] content = msg.encodeMessage().getBytes();
			int len = content.length;
			byte[] sendbuf = new byte[len + 14];
			// Big-endian 16-bit length, e.g. 300 bytes gives 0x01 then 0x2C; only lengths below
			// 65536 fit.
			sendbuf[0] = (byte)(0xff & (len / 256));
			sendbuf[1] = (byte)(0xff & len);
			// The "M" field names the target device; get returns "" when it is absent.
			String sd_mac = msg.get("M");
			byte[] d_mac = Tool.MACString2Bytes(sd_mac);
			byte[] s_mac = Tool.MACString2Bytes(mac);
			System.arraycopy(d_mac, 0, sendbuf, 2, 6);
			System.arraycopy(s_mac, 0, sendbuf, 8, 6);
			System.arraycopy(content, 0, sendbuf, 14, content.length);
	        String hostname = "255.255.255.255";
	        for (int i = 0; i < netinterface.size(); i++) {		
		        DatagramSocket sock = null;
		        try {
		        	// A fixed local port 7859 is reused on each address, and the socket is closed
		        	// in finally so the next interface can bind it; a failure on one address is
		        	// printed and the remaining addresses are still tried.
		        	sock = new DatagramSocket(7859, netinterface.elementAt(i));
		        	InetAddress iaddr = InetAddress.getByName(hostname);
		            DatagramPacket packet = new DatagramPacket(sendbuf, sendbuf.length, iaddr, 5978);
		        	sock.send(packet);
		        } catch (Exception e) {
		            e.printStackTrace();
		        } finally {
		        	if (sock != null) {
		        		sock.close();
		        	}
		        }
	        }
		}
	}
	
	public void setMaster(DCPListener master) {
		this.master = master;
	}
	
	public void addDCPListener(DCPListener l) {
		listenerlist.add(l);
	}
	
	public void removeDCPListener(DCPListener l) {
		listenerlist.remove(l);
	}
	
	public void scanNetworkInterface() {
		try {
			netinterface.clear();
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			for (NetworkInterface netint : Collections.list(nets)) {
				Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
				for (InetAddress inetAddress : Collections.list(inetAddresses)) {
					StringTokenizer st = new StringTokenizer(inetAddress.getHostAddress(), ".");
					if (st.countTokens() == 4) {
						if (!inetAddress.getHostAddress().equals("127.0.0.1")) {
							netinterface.add(inetAddress);
						}
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
}
