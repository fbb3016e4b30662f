// Stand-in for doubango's configuration service interface (imsdroid SIP library).
package org.doubango.ngn.services;

public interface INgnConfigurationService {
	boolean putString(String entry, String value);

	boolean putInt(String entry, int value);

	boolean putBoolean(String entry, boolean value);

	String getString(String entry, String defaultValue);

	boolean commit();
}
