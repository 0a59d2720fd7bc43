/*
 * Receives the outcome of an HttpClient request, on its worker thread.
 */
package com.talvalio.sdk.net;

public interface Response {
	void onFailure(int errorCode, String msg);

	void onSuccess(int statusCode, String msg, String response);
}
