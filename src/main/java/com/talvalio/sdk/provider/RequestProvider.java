package com.talvalio.sdk.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * One upload to the SDK server: set its url, then start it with the parameters.
 */
public interface RequestProvider<T> {
	T getData();

	void setUrl(String url);

	void startRequest(Map<String, Object> params, Callback<T> callback);

	interface Callback<T> {
		void onComplete(T data);

		void onFiled(int status, String msg, HashMap<String, Object> error);
	}
}
