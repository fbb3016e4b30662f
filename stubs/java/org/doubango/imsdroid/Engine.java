// Stand-in for imsdroid's Engine (SIP library singleton). There is no SIP server here: the services
// keep the configuration, the registration state and the current call in memory, so the app's code runs
// through them; starting and stopping are announced with NativeService's state broadcast.
package org.doubango.imsdroid;

import android.content.Context;
import android.content.Intent;

import com.welleno.base.BaseApplication;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnSipSession.ConnectionState;
import org.doubango.ngn.utils.NgnConfigurationEntry;

import java.util.HashMap;
import java.util.Map;

public class Engine {
	private static Engine instance;
	private boolean started;
	private final Config config = new Config();
	private final Sip sip = new Sip();

	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public boolean isStarted() {
		return started;
	}

	/** Starts the engine once; NativeService's state event tells the app it has started. */
	public synchronized boolean start() {
		if (!started) {
			setStarted(true);
		}
		return true;
	}

	private void setStarted(boolean value) {
		started = value;
		BaseApplication.getInstance().sendBroadcast(new Intent(NativeService.ACTION_STATE_EVENT).putExtra("started", value));
	}

	public INgnConfigurationService getConfigurationService() {
		return config;
	}

	public INgnSipService getSipService() {
		return sip;
	}

	static class Config implements INgnConfigurationService {
		private final Map<String, String> pending = new HashMap<String, String>();
		private final Map<String, String> values = new HashMap<String, String>();

		public boolean putString(String entry, String value) {
			pending.put(entry, value);
			return true;
		}

		public boolean putInt(String entry, int value) {
			return putString(entry, Integer.toString(value));
		}

		public boolean putBoolean(String entry, boolean value) {
			return putString(entry, Boolean.toString(value));
		}

		public String getString(String entry, String defaultValue) {
			String value = pending.containsKey(entry) ? pending.get(entry) : values.get(entry);
			return value == null ? defaultValue : value;
		}

		public boolean commit() {
			values.putAll(pending);
			pending.clear();
			return true;
		}
	}

	/**
	 * Registers when the committed identity is complete (starting the engine first); the state and the
	 * current call are kept for the callers.
	 */
	class Sip implements INgnSipService {
		private ConnectionState state = ConnectionState.NONE;
		private String callRemoteParty;
		private NgnMediaType callMediaType;

		public boolean register(Context context) {
			start();
			String impi = config.values.get(NgnConfigurationEntry.IDENTITY_IMPI);
			String host = config.values.get(NgnConfigurationEntry.NETWORK_PCSCF_HOST);
			boolean ok = impi != null && !impi.isEmpty() && !"null".equals(impi) && host != null && !host.isEmpty();
			state = ok ? ConnectionState.CONNECTED : ConnectionState.TERMINATED;
			return ok;
		}

		public boolean unRegister() {
			state = ConnectionState.TERMINATED;
			return true;
		}

		public boolean isRegistered() {
			return state == ConnectionState.CONNECTED;
		}

		public ConnectionState getRegistrationState() {
			return state;
		}

		public boolean stopStack() {
			state = ConnectionState.NONE;
			if (started) {
				setStarted(false);
			}
			return true;
		}

		/** A call needs a registered stack; an account without a domain is called in the realm. */
		public boolean makeCall(String remoteUri, NgnMediaType mediaType) {
			if (!isRegistered() || remoteUri == null || remoteUri.trim().isEmpty()) {
				return false;
			}
			String uri = remoteUri.trim();
			if (!uri.startsWith("sip:")) {
				uri = "sip:" + uri;
			}
			if (!uri.contains("@")) {
				uri += "@" + config.values.get(NgnConfigurationEntry.NETWORK_REALM);
			}
			callRemoteParty = uri;
			callMediaType = mediaType;
			return true;
		}

		public String getCallRemoteParty() {
			return callRemoteParty;
		}

		public NgnMediaType getCallMediaType() {
			return callMediaType;
		}
	}
}
