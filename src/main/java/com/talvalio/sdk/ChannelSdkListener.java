package com.talvalio.sdk;

import java.util.HashMap;

/**
 * Results for the game: 0 login ok, 1 login failed, 2 login cancelled, 3 pay ok, 4 pay failed,
 * 5 pay cancelled, 7 logged out, 998 asks the game to log out.
 */
public interface ChannelSdkListener {
	void onResult(int code, String msg, HashMap<String, Object> paras);
}
