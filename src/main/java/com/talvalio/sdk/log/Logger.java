package com.talvalio.sdk.log;

import android.util.Log;

import com.talvalio.sdk.ChannelSdk;

/**
 * debug() always logs; dev() logs only while the channel config's debug flag is on.
 */
public class Logger {
	private static final Logger DEBUG = new Logger("TalvalioSdk", false);
	private static final Logger DEV = new Logger("TalvalioSdk-dev", true);
	private final String tag;
	private final boolean devOnly;

	private Logger(String tag, boolean devOnly) {
		this.tag = tag;
		this.devOnly = devOnly;
	}

	public static Logger debug() {
		return DEBUG;
	}

	public static Logger dev() {
		return DEV;
	}

	public void i(String msg) {
		if (!devOnly || ChannelSdk.getInstance().isDebug()) {
			Log.i(tag, msg);
		}
	}
}
