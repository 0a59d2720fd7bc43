/*
 * Builds a fresh header map naming the OS, its API level, the device model and the app package,
 * for RequestBase.setClientInfo.
 */
package com.talvalio.sdk.net.module;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The request headers that describe this client.
 */
public class ClientInfoWrapper {
	public static Map<String, String> getHeader(Context context) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("os", "android");
		// The numeric SDK level, such as "29", not the release name.
		header.put("os-version", String.valueOf(Build.VERSION.SDK_INT));
		header.put("device", String.valueOf(Build.MODEL));
		header.put("package", context.getPackageName());
		return header;
	}
}
