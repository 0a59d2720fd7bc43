package com.talvalio.sdk.net;

import com.talvalio.sdk.config.Configurationer;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {
	/**
	 * Appends the sign: the MD5, in lower-case hex, of the parameter string followed by the
	 * channel config's app_key. "a=1" with key "k" gives "a=1&sign=" + md5("a=1k").
	 */
	public static String sign(String params) {
		return params + "&sign=" + md5(params + Configurationer.getInstance().getString("app_key"));
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
