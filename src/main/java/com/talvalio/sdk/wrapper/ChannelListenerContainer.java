/*
 * Single shared holder of the game's ChannelSdkListener, through which the SDK's results reach the
 * game.
 */
package com.talvalio.sdk.wrapper;

import com.talvalio.sdk.ChannelSdkListener;

import java.util.HashMap;

/**
 * Holds the game's listener, given to ChannelSdkContext.init, and hands results to it.
 */
public class ChannelListenerContainer {
	private static final ChannelListenerContainer instance = new ChannelListenerContainer();
	private ChannelSdkListener listener;

	public static ChannelListenerContainer getInstance() {
		return instance;
	}

	public void setListener(ChannelSdkListener listener) {
		this.listener = listener;
	}

	public void onResult(int code, String msg, HashMap<String, Object> paras) {
		// Results sent before a listener is set are dropped, not queued.
		if (listener != null) {
			listener.onResult(code, msg, paras);
		}
	}
}
