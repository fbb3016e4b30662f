// Stand-in for doubango's SIP service interface (imsdroid SIP library).
package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnSipSession;

public interface INgnSipService {
	boolean register(Context context);

	boolean unRegister();

	boolean isRegistered();

	NgnSipSession.ConnectionState getRegistrationState();

	boolean stopStack();

	/** Places a call to remoteUri; the call is kept as the current call. */
	boolean makeCall(String remoteUri, NgnMediaType mediaType);

	/** The SIP address of the current call's remote party, null before the first call. */
	String getCallRemoteParty();

	NgnMediaType getCallMediaType();
}
