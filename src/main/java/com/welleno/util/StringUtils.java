package com.welleno.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	/** True for null, "" and text of white space only. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/** The items joined with the separator between them, e.g. "a.jpg,b.jpg". */
	public static String join(List<String> list, String separator) {
		// An empty list gives "". An empty first item adds no separator after it.
		StringBuilder sb = new StringBuilder();
		for (String item : list) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(item);
		}
		return sb.toString();
	}

	/** The comma-separated names in str (a pic field) as a list; blank parts are skipped. */
	public static List<String> strToList(String str) {
		List<String> list = new ArrayList<String>();
		if (isBlank(str)) {
			return list;
		}
		// Items are trimmed: " a.jpg, ,b.jpg" gives [a.jpg, b.jpg].
		for (String item : str.split(",")) {
			if (isNotBlank(item)) {
				list.add(item.trim());
			}
		}
		return list;
	}
}
