// Stand-in for imsdroid's Engine (SIP library singleton). There is no SIP server here: the services
// keep the configuration and the registration state in memory, so the app's code runs through them.
package org.doubango.imsdroid;

import android.content.Context;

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

	/** Registers when the committed identity is complete; the state is kept for the callers. */
	class Sip implements INgnSipService {
		private ConnectionState state = ConnectionState.NONE;

		public boolean register(Context context) {
			started = true;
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
			started = false;
			return true;
		}
	}
}
