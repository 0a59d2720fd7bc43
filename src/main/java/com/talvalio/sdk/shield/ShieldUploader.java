/*
 * RequestProvider that sends the map as a sorted GET parameter string to the url from setUrl and
 * retries once after a delay. A first-attempt failure schedules a retry whose own failure goes to
 * the callback. A success on either attempt passes the server response body to onComplete. The map
 * is not signed before sending here.
 */
package com.talvalio.sdk.shield;

import android.os.Handler;
import android.os.Looper;

import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.net.HttpClient;
import com.talvalio.sdk.net.RequestBase;
import com.talvalio.sdk.net.RequestManager;
import com.talvalio.sdk.net.Response;
import com.talvalio.sdk.net.Utils;
import com.talvalio.sdk.net.module.ClientInfoWrapper;
import com.talvalio.sdk.provider.RequestProvider;
import com.talvalio.sdk.utils.CharUtils;

import java.util.Map;

public class ShieldUploader implements RequestProvider<String> {
	private Response pointResponse;
	private Response rePointResponse;
	private RequestProvider.Callback<String> mCallback;
	/**
	 * Kept so the delayed retry can resend the same parameters.
	 */
	private Map<String, Object> roleInfo;
	private String url;
	@Override
	public String getData() {
		return null;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void startRequest(Map roleInfo, RequestProvider.Callback callback) {
		this.roleInfo = roleInfo;
		mCallback = callback;
		// Retry response; failures stop here and reach the callback with a null error map.
		rePointResponse = new Response() {
			@Override
			public void onFailure(int errorCode, String msg) {
				callback.onFiled(errorCode, msg, null);
			}

			@Override
			public void onSuccess(int statusCode, String msg, String response) {
				// Both success paths forward the raw response body, which ShieldManager hands to
				// the listener.
				callback.onComplete(response);
			}
		};
		pointResponse = new Response() {
			@Override
			public void onFailure(int errorCode, String msg) {
				reUpload();
			}

			@Override
			public void onSuccess(int statusCode, String msg, String response) {
				callback.onComplete(response);
			}
		};
		uploadRole(this.roleInfo, pointResponse);
	}
	private void uploadRole(Map roleInfo, Response response) {
		RequestBase requestBase = new RequestBase();
		requestBase.setClientInfo(ClientInfoWrapper.getHeader(ChannelSdkManager.getInstance().getTopContext()));
		// The sorted string goes out as is, while the log line below prints its signed form, so
		// the logged text is not what is sent.
		requestBase.setParams(CharUtils.getSortString(roleInfo));
		Logger.dev().i(Utils.sign(CharUtils.getSortString(roleInfo)));
		requestBase.setMethod("GET");
		requestBase.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
		requestBase.setUrlString(url);
		// Timeout is 10000 ms, ten seconds per attempt.
		requestBase.setTimeOut(10000);
		RequestManager.getInstance().excute(new HttpClient(), requestBase, response);
	}
	// retry once after two minutes; the retry reports its outcome to the callback
	private void reUpload() {
		// The delay is 120 * 1000 = 120000 ms, and the retry runs on the main thread through the
		// main looper.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				uploadRole(roleInfo, rePointResponse);
			}
		}, 120 * 1000);
	}
}
