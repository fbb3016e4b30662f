// Stand-in for doubango's NgnSipSession (imsdroid SIP library): only its connection states.
package org.doubango.ngn.sip;

public class NgnSipSession {
	public enum ConnectionState {
		NONE, CONNECTING, CONNECTED, TERMINATING, TERMINATED
	}
}
