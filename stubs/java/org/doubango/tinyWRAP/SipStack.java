// Stand-in for doubango's tinyWRAP SipStack (native SIP stack wrapper): keeps the codec set.
package org.doubango.tinyWRAP;

public class SipStack {
	private static long codecs;

	public static boolean setCodecs_2(long value) {
		codecs = value;
		return true;
	}
}
