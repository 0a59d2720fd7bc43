package com.talvalio.sdk.constant;

import com.talvalio.sdk.config.Configurationer;

/**
 * Addresses on the SDK server; the server is the channel config's sdk_server setting.
 */
public class UrlHome {
	public static final String HOST = Configurationer.getInstance().getString("sdk_server");
	public static final String POINT_REPORT = HOST + "/sdk/point/report";
	public static final String SAFE_URL = HOST + "/sdk/safe/check";
	public static final String UPLOAD_REAL_NAME = HOST + "/sdk/user/realname";
}
