// Stand-in for the network cameras, which are devices and cannot be had here: one process plays
// several cameras that answer the wizard's DCP messages on UDP port 5978. It is not the camera's
// firmware, only enough of it for the wizard to run. It uses the project's own DCPMessage,
// Base64EncoderDecoder and Tool for the wire format.
//
// Run: java -cp target/classes stubs/CameraStandIn.java CAMERA...
// where each CAMERA is MAC,MODEL,G,P,U,I,W: P is the password as the standard Base64 text that
// the wizard sends (empty for none), U the number written <8 digits>.<anything>, and W the
// portal's address, or 0 for a camera that cannot reach the internet.

import com.drarano.dcp.DCPMessage;
import com.drarano.utility.Base64EncoderDecoder;
import com.drarano.utility.Tool;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

public class CameraStandIn {
	private static final String BROADCAST = "FF:FF:FF:FF:FF:FF";
	private static Base64EncoderDecoder base64 = new Base64EncoderDecoder();
	private static Vector<String[]> cameras = new Vector<String[]>();
	
	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			cameras.add(arg.split(",", -1));
		}
		DatagramSocket socket = new DatagramSocket(5978);
		socket.setBroadcast(true);
		byte[] buf = new byte[1500];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			if (packet.getLength() < 14) {
				continue;
			}
			String d_mac = Tool.MACBytes2String(Arrays.copyOfRange(buf, 2, 8));
			String s_mac = Tool.MACBytes2String(Arrays.copyOfRange(buf, 8, 14));
			if (find(s_mac) != null || (!d_mac.equals(BROADCAST) && find(d_mac) == null)) {
				continue;
			}
			DCPMessage msg = DCPMessage.parse(new String(buf, 14, packet.getLength() - 14));
			if (msg == null) {
				continue;
			}
			System.out.println("took from " + s_mac + ": " + msg.getMessage());
			for (String[] camera : cameras) {
				String reply = reply(camera, msg);
				if (reply != null) {
					send(socket, reply, s_mac, camera[0]);
				}
			}
		}
	}
	
	private static String[] find(String mac) {
		for (String[] camera : cameras) {
			if (camera[0].equalsIgnoreCase(mac)) {
				return camera;
			}
		}
		return null;
	}
	
	/**
	 * The reply of one camera to a message, or null when the message is not for it.
	 */
	private static String reply(String[] camera, DCPMessage msg) {
		String head = "M=" + camera[0] + ";D=" + camera[1];
		if (msg.getClassType().equals("1")) {
			if (!msg.get("D").equals("ALL") && !msg.get("D").equals(camera[1])) {
				return null;
			}
			return "1;" + head + ";N=" + base64.encode(camera[1]) + ";G=" + camera[2] + ";I=" + camera[5]
					+ ";W=" + camera[6];
		}
		if (!msg.get("M").equalsIgnoreCase(camera[0])) {
			return null;
		}
		if (msg.getClassType().equals("2")) {
			if (!msg.get("P").equals("")) {
				camera[3] = msg.get("P");
			}
			if (!msg.get("G").equals("")) {
				camera[2] = msg.get("G");
			}
			return "2;" + head + ";P=" + camera[3] + ";G=" + camera[2] + ";U=" + camera[4] + ";W=" + camera[6]
					+ ";Y=";
		}
		if (msg.getClassType().equals("9")) {
			return "9;" + head;
		}
		return null;
	}
	
	/**
	 * Frames the reply as DCPSender.send does: 2-byte length, destination MAC, source MAC.
	 */
	private static void send(DatagramSocket socket, String reply, String d_mac, String s_mac) throws Exception {
		byte[] content = DCPMessage.setMessage(reply).encodeMessage().getBytes();
		byte[] sendbuf = new byte[content.length + 14];
		sendbuf[0] = (byte)(0xff & (content.length / 256));
		sendbuf[1] = (byte)(0xff & content.length);
		System.arraycopy(Tool.MACString2Bytes(d_mac), 0, sendbuf, 2, 6);
		System.arraycopy(Tool.MACString2Bytes(s_mac), 0, sendbuf, 8, 6);
		System.arraycopy(content, 0, sendbuf, 14, content.length);
		socket.send(new DatagramPacket(sendbuf, sendbuf.length, InetAddress.getByName("255.255.255.255"), 5978));
		System.out.println("sent from " + s_mac + ": " + reply);
	}
}
