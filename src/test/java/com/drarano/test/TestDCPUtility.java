/*
 * Feeds a DCPUtility hand-made replies and checks its device list, result string, class-2 message
 * and target device. Each reply is encoded to the wire form and parsed back before being passed to
 * receive. In the command test, a second thread plays the camera: it waits for a non-empty
 * command, clears it and answers while executeCommand blocks.
 */
package com.drarano.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarano.dcp.DCPMessage;
import com.drarano.dcp.DCPUtility;
import com.drarano.dcp.event.DCPEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TestDCPUtility {
    private DCPUtility dcp = null;

    @Before
    public void setUp() throws Exception {
        // Builds a DCPUtility before each test, so a throwing constructor fails it.
        dcp = new DCPUtility();
    }

    @After
    public void tearDown() throws Exception {
    }

    /** A reply as DCPReceiver hands it on: decoded from the wire format. */
    private static DCPEvent reply(String message) {
        // The round trip through encodeMessage and parse gives the event the same form a reply
        // read off the network would have.
        return new DCPEvent(DCPMessage.parse(DCPMessage.setMessage(message).encodeMessage()));
    }

    @Test
    public void class1RepliesAddCamerasButNotTheSkippedModelOrTheBroadcastMac() {
        // Of these four replies, only the G=1 reply from the non-skipped, non-broadcast device
        // ends up in the device list.
        dcp.receive(reply("1;M=02:00:00:00:00:01;D=DCS-930L;G=0"));
        dcp.receive(reply("1;M=02:00:00:00:00:01;D=DCS-930L;G=1"));
        dcp.receive(reply("1;M=00:1d:6a:5e:b9:57;D=DSM-350;G=1"));
        dcp.receive(reply("1;M=ff:ff:ff:ff:ff:ff;D=ALL;G=1"));
        assertEquals(1, dcp.getDeviceList().size());
        assertEquals("1", dcp.getDeviceList().get(0).get("G"));
        // The accepted class-1 reply appears in the result with a trailing comma.
        assertEquals("1;M=02:00:00:00:00:01;D=DCS-930L;G=1,", dcp.getResult());
        assertNull(dcp.getClass2Message());
        dcp.setTargetDevice(0);
        assertEquals("02:00:00:00:00:01", dcp.getTargetDevice().get("M"));
    }

    @Test
    public void otherClassesSetTheResultAndTheClass2Message() {
        dcp.receive(reply("2;M=02:00:00:00:00:01;D=DCS-930L;P=;G=1"));
        assertEquals("2;M=02:00:00:00:00:01;D=DCS-930L;P=;G=1", dcp.getResult());
        assertEquals("1", dcp.getClass2Message().get("G"));
        assertTrue(dcp.getDeviceList().isEmpty());
        // A class-1 reply also clears any stored class-2 message.
        dcp.receive(reply("1;M=02:00:00:00:00:01;D=DCS-930L;G=0"));
        assertNull(dcp.getClass2Message());
    }

    @Test
    public void executeCommandHandsTheCommandOnAndReturnsTheReply() throws Exception {
        final String[] sent = new String[1];
        Thread camera = new Thread() {
            public void run() {
                // Busy-waits with yield until executeCommand has published its command.
                while (dcp.getCommand().equals("")) {
                    Thread.yield();
                }
                sent[0] = dcp.getCommand();
                // Clearing before replying stops the command from being read a second time.
                dcp.clearCommand();
                dcp.receive(reply("2;M=02:00:00:00:00:01;U=12345678.x"));
            }
        };
        camera.start();
        DCPMessage info = dcp.executeCommand("2;M=02:00:00:00:00:01", 5);
        camera.join();
        // The sent command carries a prefix in front of the text given to executeCommand.
        assertEquals("21,2;M=02:00:00:00:00:01", sent[0]);
        assertEquals("12345678.x", info.get("U"));
        assertEquals("02:00:00:00:00:01", info.get("M"));
    }

    @Test
    public void executeCommandGivesNullAfterItsTimeout() {
        long start = System.currentTimeMillis();
        assertNull(dcp.executeCommand("2;M=02:00:00:00:00:01", 1));
        // A timeout argument of 1 means at least 1000 ms, so the argument counts seconds.
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }
}
