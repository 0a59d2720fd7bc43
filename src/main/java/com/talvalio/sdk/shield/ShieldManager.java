/*
 * Singleton that sends a text to UrlHome.SAFE_URL through a new ShieldUploader and passes the
 * server's reply to a ShieldListener. checkString stores the listener in a shared field before the
 * request starts. The callback reads that field when the request finishes, so a later call made
 * before an earlier one completes redirects the earlier result to the newer listener.
 */
package com.talvalio.sdk.shield;

import com.talvalio.sdk.callback.ShieldListener;
import com.talvalio.sdk.constant.UrlHome;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.provider.RequestProvider;

import java.util.HashMap;
import java.util.Map;

public class ShieldManager {
	private static ShieldManager shieldManager;
	/**
	 * Overwritten by each checkString call and read only when a request finishes.
	 */
	private ShieldListener shieldListener;
	public static ShieldManager getInstance(){
		if(shieldManager==null){
			shieldManager = new ShieldManager();
		}
		return shieldManager;
	}
	private void upload(Map<String, Object> map) {
		RequestProvider<String> requestProvider = new ShieldUploader();
		RequestProvider.Callback callback = new RequestProvider.Callback<String>() {
			@Override
			public void onComplete(String data) {
				Logger.debug().i("role update success");
				// The listener must be non-null, or reporting the result throws.
				shieldListener.onSuccess(data);
			}

			@Override
			public void onFiled(int status, String msg, HashMap<String, Object> error) {
				Logger.debug().i("role update failed code:" + status + "msg" + msg);
				shieldListener.onFailed(status, msg);
			}
		};
		requestProvider.setUrl(UrlHome.SAFE_URL);
		requestProvider.startRequest(map, callback);
	}
	/**
	 * Static shortcut that runs checkString on the singleton.
	 */
	public static void getCheckString(String text, ShieldListener listener){
		getInstance().checkString(text, listener);
	}
	public void checkString(String text, ShieldListener listener){
		shieldListener = listener;
		uploadShield(text);
	}
	public void uploadShield(String text){
		Map<String, Object> roleMap = new HashMap<>();
		roleMap.put("text", text);
		upload(roleMap);
	}
}
