// Stand-in for doubango's SIP service interface (imsdroid SIP library).
package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.sip.NgnSipSession;

public interface INgnSipService {
	boolean register(Context context);

	boolean unRegister();

	boolean isRegistered();

	NgnSipSession.ConnectionState getRegistrationState();

	boolean stopStack();
}
