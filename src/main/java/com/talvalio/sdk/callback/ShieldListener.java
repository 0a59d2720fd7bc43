package com.talvalio.sdk.callback;

/**
 * Handed to ShieldManager.checkString; gets the check server's answer, or the failure of the check.
 */
public interface ShieldListener {
	void onSuccess(String result);

	void onFailed(int code, String msg);
}
