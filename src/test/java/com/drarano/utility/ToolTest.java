/*
 * JUnit 4 tests for Tool's email-format check and its conversion between MAC strings and bytes.
 * The email test asserts that each listed address is accepted or rejected. The MAC test checks
 * parsing of mixed-case hex pairs and a round trip back to text.
 */
package com.drarano.utility;

import org.junit.Assert;
import org.junit.Test;

public class ToolTest {
    @Test
    public void testIsEmailFormatValid() {
        String[] testEmailsOK = {
                "tester@gmail.com",
                "tester@mailhost.com.example",
                "tester+20@mailhost.com.example",
                "-tester20@mailhost.com.example",
                "-tester20@mail-host.com.example",
                "test_tester@gmail.com",
                "55-tester20+dd@mail-host.com.example",
                "dd-d@gmail.com",
                "%%1%23@gmail.com",
                "+ddd@gmail.com"
        };
        // The rejected inputs include a missing @ or domain, a one-letter top label, a four-label
        // domain, trailing symbols, two @ signs, a leading dot in the local part, a hyphen at the
        // start of the domain, an out-of-range address literal, and # or $ in the local part.
        String[] testEmailsFail = {
                "tester",
                "tester@",
                "tester@host",
                "tester.tester@d",
                "user@dom1.dom2.dom3.dom4",
                "tester@gmail.com%.com+",
                "john@box@host.net",
                ".john@host.net",
                "john@-host.net",
                "john@[10.0.3.1999]",
                "dd#$asdf@gmail.com",
                "happytester62dnr322@gmail.com@gmail.com"
        };
        boolean isEmailOK;
        for (String str : testEmailsOK) {
            isEmailOK = true;
            Assert.assertEquals(isEmailOK, Tool.isEmailFormatValid(str));
        }
        for (String str : testEmailsFail) {
            isEmailOK = false;
            Assert.assertEquals(isEmailOK, Tool.isEmailFormatValid(str));
        }
    }

    @Test
    public void testMACConversion() {
        // DCPReceiver compares the header's MACs in lower case; DCPSender writes the M field's.
        byte[] mac = Tool.MACString2Bytes("00:1d:6A:5e:b9:ff");
        // Each pair becomes one byte, in order and regardless of case, so "6A" gives 0x6a. Values
        // above 0x7f need a (byte) cast; for example, 0xb9 is stored as -71.
        Assert.assertArrayEquals(new byte[]{0, 0x1d, 0x6a, 0x5e, (byte) 0xb9, (byte) 0xff}, mac);
        // The output is lower-cased before the comparison, so the test holds whichever case
        // MACBytes2String emits.
        Assert.assertEquals("00:1d:6a:5e:b9:ff", Tool.MACBytes2String(mac).toLowerCase());
    }
}
