/*
 * Checks the Base64 codec with the DCP alphabet and '$' padding on captured samples, and checks
 * that DCPMessage parses their fields. It also checks that composed messages survive encodeMessage
 * and parse for every padding length, and that malformed text gives null.
 */
package com.drarano.dcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarano.utility.Base64EncoderDecoder;

import org.junit.Test;

/**
 * The DCP wire encoding, on the real samples that com.drarano.test.test decodes.
 */
public class DCPMessageTest {
	private static final String[] SAMPLES = {"b04JbjUgykust+ust+ust+ust+ust+ustVhZhkHb",
			"tw+JbjUgyjqGt0r+t0u9t0l/tPfSt0kEtVhZnrggvjbFbwUtylxsj+SbleVHjkeZyjUdyjeCl0VNbwqSbw+HgBeSb04BgBUxyjeGv0bNv0kYb0qRtVbZbwUoyjq$",
			"tw4JbjUgypiGt07+t0iWt0qHtPl9t091tVhZnegjvj+BbeGCj0FmnkSkjrnM3+Fr7BVCnBVHtFiZb0qHbwqEb0fHb0qGtVbZbwUoyjqCmjVHbzWBb1WFv0hN"};
	private Base64EncoderDecoder dcp = new Base64EncoderDecoder("qazwersdfxcvbgtyhnmjklpoiu5647382910+/"
			+ "POIKLMJUYTGHNBVFREWSDCXZAQ", '$');
	private Base64EncoderDecoder standard = new Base64EncoderDecoder();

	@Test
	public void samplesDecodeAndParse() {
		// The leading 27 is the length of "1;M=FF:FF:FF:FF:FF:FF;D=ALL", the text after the comma.
		assertEquals("27,1;M=FF:FF:FF:FF:FF:FF;D=ALL", dcp.decode(SAMPLES[0]));
		assertTrue(dcp.decode(SAMPLES[1]).startsWith("89,1;M=00:1d:6a:5e:b9:57;"));
		assertTrue(dcp.decode(SAMPLES[2]).startsWith("87,1;M=f0:7d:68:01:ea:8b;"));
		for (String sample : SAMPLES) {
			// Encoding the decoded text must give back the exact sample, with '$' padding included
			// where a sample has it.
			assertEquals(sample, dcp.encode(dcp.decode(sample)));
		}
		DCPMessage discovery = DCPMessage.parse(SAMPLES[0]);
		assertEquals("1", discovery.getClassType());
		assertEquals("FF:FF:FF:FF:FF:FF", discovery.get("M"));
		assertEquals("ALL", discovery.get("D"));
		DCPMessage camera = DCPMessage.parse(SAMPLES[2]);
		assertEquals("DCS-930L", camera.get("D"));
		// The camera's N field holds its model name in the standard alphabet, not the DCP one.
		assertEquals(camera.get("D"), standard.decode(camera.get("N")));
		assertEquals("", camera.get("P"));
	}

	@Test
	public void messagesRoundTripWithEachPadding() {
		// Six, seven and eight bytes encode with no pad, two pads and one pad, so each padding
		// case goes through encodeMessage.
		for (String p : new String[] {"secret", "secret1", "secret12"}) {
			String message = "2;M=02:00:00:00:00:01;D=DCS-930L;P=" + standard.encode(p);
			DCPMessage parsed = DCPMessage.parse(DCPMessage.setMessage(message).encodeMessage());
			assertEquals(message, parsed.getMessage());
			assertEquals(p, standard.decode(parsed.get("P")));
		}
		assertEquals("c2VjcmV0MTI=", standard.encode("secret12"));
	}

	@Test
	public void invalidTextIsRejected() {
		assertNull(dcp.decode("b04J!b04"));
		assertNull(dcp.decode("b04Jb"));
		// The '$' at the third place of the last group is allowed, but the data character 'J'
		// after it fails the chars < j test in decode.
		assertNull(dcp.decode("b0$J"));
		assertNull(DCPMessage.parse("b04J!b04"));
		// Without the length-and-comma prefix, parse gives null.
		assertNull(DCPMessage.parse(dcp.encode("1;M=FF:FF:FF:FF:FF:FF")));
	}
}
