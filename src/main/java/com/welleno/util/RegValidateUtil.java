/*
 * Checks phone numbers, email addresses and QQ numbers against fixed patterns; null fails every
 * check.
 */
package com.welleno.util;

import java.util.regex.Pattern;

public class RegValidateUtil {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
	/**
	 * A 1, then a digit from 3 to 9, then nine more digits, e.g. "13800000000".
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** An 11-digit mainland mobile number. */
	public static boolean validatePhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** A QQ number: 5 to 11 digits, not starting with 0. */
	public static boolean isQQ(String qq) {
		return qq != null && QQ.matcher(qq).matches();
	}
}
