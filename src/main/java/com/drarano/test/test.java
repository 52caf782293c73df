/*
 * Manual exercise of the DCP classes. main sends one command, parses a sample encoded message,
 * prints decodings of three strings through a Base64EncoderDecoder built with a custom alphabet
 * and '$' as its second argument, and prints fields of the parsed message. As a listener, each
 * received message is stored in a DeviceManager keyed by its "M" field and counted. testCase1
 * starts the receiver and then loops until 100 messages have arrived.
 */
package com.drarano.test;

import com.drarano.dcp.DCPMessage;
import com.drarano.dcp.DCPReceiver;
import com.drarano.dcp.DCPSender;
import com.drarano.dcp.DeviceManager;
import com.drarano.dcp.event.DCPEvent;
import com.drarano.dcp.event.DCPListener;
import com.drarano.utility.Base64EncoderDecoder;

public class test implements DCPListener {
    /**
     * This is volatile so that increments made in receive are seen by the loop in testCase1.
     */
    public volatile int count = 0;
    private DCPReceiver recv = null;
    private DeviceManager dm = new DeviceManager();

    public test() {
        recv = new DCPReceiver("FF:EE:DD:CC:BB:AA");
    }

    public void testCase1() {
        recv.start();
        recv.addDCPListener(this);

        // The loop busy-waits without sleeping. The manager is cleared whenever count is a
        // multiple of 10, which includes every pass while count stays at 0.
        while (count < 100) {
            if ((count % 10) == 0) {
                dm.clear();
            }
        }
    }

    public static void main(String[] args) {
        DCPSender snd = new DCPSender("FF:EE:DD:CC:BB:AA");
        snd.send("1;M=FF:FF:FF:FF:FF:FF;D=ALL");
        String[] str = new String[]{"b04JbjUgykust+ust+ust+ust+ust+ustVhZhkHb",
                "tw+JbjUgyjqGt0r+t0u9t0l/tPfSt0kEtVhZnrggvjbFbwUtylxsj+SbleVHjkeZyjUdyjeCl0VNbwqSbw+HgBeSb04BgBUxyjeGv0bNv0kYb0qRtVbZbwUoyjq$",
                "tw4JbjUgypiGt07+t0iWt0qHtPl9t091tVhZnegjvj+BbeGCj0FmnkSkjrnM3+Fr7BVCnBVHtFiZb0qHbwqEb0fHb0qGtVbZbwUoyjqCmjVHbzWBb1WFv0hN"
        };
        DCPMessage m1 = DCPMessage.parse(str[0]);
        Base64EncoderDecoder enc = new Base64EncoderDecoder("qazwersdfxcvbgtyhnmjklpoiu5647382910+/"
                + "POIKLMJUYTGHNBVFREWSDCXZAQ", '$');
        for (int i = 0; i < str.length; i++) {
            System.out.println("Result = " + enc.decode(str[i]));
        }
        System.out.println("Class = " + m1.getClassType());
        System.out.println("Mac = " + m1.get("M"));
        System.out.println("Device = " + m1.get("D"));
    }

    public boolean receive(DCPEvent e) {
        System.out.println("Receive : " + ((DCPMessage) e.getSource()).getMessage());
        if (e.getSource() != null) {
            DCPMessage msg = (DCPMessage) e.getSource();
            // Devices are keyed by their "M" value, so messages that repeat a MAC use the same
            // key.
            dm.addNewDevice(msg.get("M"), msg);
        }
        System.out.println("str2 = " + dm.getAllDevices());
        count++;
        return true;
    }

    public String getCommand() {
        return null;
    }

    public void setResult(String result) {
    }

    public void clearCommand() {
    }
}
