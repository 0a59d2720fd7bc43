package com.talvalio.sdk.callback;

/**
 * status 0: check not enabled, 1: not verified, 2: minor, 3: adult; msg carries the age.
 */
public interface RealNameCallBack {
	void onResult(int status, String msg);
}
