// Stand-in for doubango's NgnStringUtils (imsdroid SIP library).
package org.doubango.ngn.utils;

public class NgnStringUtils {
	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}
}
