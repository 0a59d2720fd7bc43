package com.talvalio.sdk.utils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class CharUtils {
	/**
	 * "k=v&k=v" in key order, values URL-encoded as UTF-8; null values are left out.
	 */
	public static String getSortString(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			try {
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Copies key from one map to the other when it holds a value.
	 */
	public static void safelyPut(Map<String, Object> from, String key, Map<String, Object> to) {
		if (from != null && from.get(key) != null) {
			to.put(key, from.get(key));
		}
	}
}
