// Stand-in for doubango's tinyWRAP SipStack (native SIP stack wrapper): every codec set is accepted.
package org.doubango.tinyWRAP;

public class SipStack {
	public static boolean setCodecs_2(long value) {
		return true;
	}
}
