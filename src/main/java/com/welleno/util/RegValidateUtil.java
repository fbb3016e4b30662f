package com.welleno.util;

import java.util.regex.Pattern;

public class RegValidateUtil {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** An 11-digit mainland mobile number. */
	public static boolean validatePhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
