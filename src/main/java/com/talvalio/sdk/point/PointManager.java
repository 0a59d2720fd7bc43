/*
 * Singleton that reports a typed event to the server at UrlHome.POINT_REPORT. uploadPoint merges
 * the caller's type and data with user, game, channel, SDK version and debug fields, and upload
 * passes the map to a new PointUploader. The result only reaches the debug log, so callers get no
 * outcome. PointUploader retries a failed attempt once after a delay.
 */
package com.talvalio.sdk.point;

import com.talvalio.sdk.ChannelSdk;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.constant.UrlHome;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.provider.RequestProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PointManager {
	private static PointManager pointManager;
	/**
	 * Creates the single instance on the first call, with no locking.
	 */
	public static PointManager getInstance(){
		if(pointManager==null){
			pointManager = new PointManager();
		}
		return pointManager;
	}
	/**
	 * A fresh PointUploader is made per call, so each report keeps its own map and retry state.
	 */
	private void upload(Map<String, Object> map) {
		RequestProvider<String> requestProvider = new PointUploader();
		RequestProvider.Callback callback = new RequestProvider.Callback<String>() {
			@Override
			public void onComplete(String data) {
				Logger.debug().i("role update success");
			}

			@Override
			public void onFiled(int status, String msg, HashMap<String, Object> error) {
				Logger.debug().i("role update failed code:" + status + "msg" + msg);
			}
		};
		requestProvider.setUrl(UrlHome.POINT_REPORT);
		requestProvider.startRequest(map, callback);
	}
	public void uploadPoint(JSONObject roleInfo){
		Map<String, Object> roleMap = new HashMap<>();
		roleMap.put("APIVersion", "0.6.0");
		// getUserInfo must return a user here, or this line throws before any request is made.
		roleMap.put("user_id", ChannelSdkManager.getInstance().getUserInfo().getUid());
		roleMap.put("game_appid", Configurationer.getInstance().getGame_appid());
		roleMap.put("channel_id", Configurationer.getInstance().getChannel_id());
		roleMap.put("sdk_channel", Configurationer.getInstance().getSdkchannel());
		roleMap.put("sdk_version", ChannelSdk.getInstance().getSdkVersion());
		roleMap.put("package_id", Configurationer.getInstance().getPackage_id());//添加package_id
		// The debug flag travels as 1 or 0, not as a boolean.
		roleMap.put("isdebug", ChannelSdk.getInstance().isDebug() == true ? 1 : 0);

		try {
			// If the channel config throws JSONException, the key is left out of the map and the
			// upload still goes ahead.
			roleMap.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optString gives "" when type is absent, and optJSONObject gives null when data is absent
		// or is not an object.
		roleMap.put("type", roleInfo.optString("type"));
		roleMap.put("data", roleInfo.optJSONObject("data"));
		upload(roleMap);
	}
}
