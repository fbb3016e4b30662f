// Stand-in for doubango's NgnConfigurationEntry (imsdroid SIP library): the configuration keys.
package org.doubango.ngn.utils;

public class NgnConfigurationEntry {
	public static final String GENERAL_AUTOSTART = "GENERAL_AUTOSTART";
	public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";
	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_USE_EARLY_IMS = "NETWORK_USE_EARLY_IMS";
	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";
	public static final String NETWORK_TRANSPORT = "NETWORK_TRANSPORT";
	public static final String NETWORK_PCSCF_DISCOVERY = "NETWORK_PCSCF_DISCOVERY";
	public static final String NETWORK_IP_VERSION = "NETWORK_IP_VERSION";
	public static final String NETWORK_USE_3G = "NETWORK_USE_3G";
	public static final String NETWORK_USE_WIFI = "NETWORK_USE_WIFI";
	public static final String NETWORK_USE_SIGCOMP = "NETWORK_USE_SIGCOMP";
	public static final String NATT_STUN_SERVER = "NATT_STUN_SERVER";
	public static final String NATT_STUN_PORT = "NATT_STUN_PORT";
	public static final String MEDIA_CODECS = "MEDIA_CODECS";
	public static final int DEFAULT_MEDIA_CODECS = 0x7f;
}
