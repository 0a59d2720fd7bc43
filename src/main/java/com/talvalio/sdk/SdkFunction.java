/*
 * Routes the game's login, logout, pay, role upload, exit and real-name calls to the channel
 * plugin held by ChannelSdkManager. It also builds the customer-service and account-cancellation
 * pages, which do not touch the plugin. The plugin calls rely on ChannelSdk.init having set the
 * plugin first.
 */
package com.talvalio.sdk;

import android.app.Activity;
import android.content.Intent;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;
import com.talvalio.sdk.cancellation.CancellationActivity;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.customer.CustomerActivity;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.utils.CharUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's calls into the channel SDK, each handed to the channel plugin.
 */
public class SdkFunction {
	/**
	 * Read from ChannelSdkManager on each call.
	 */
	private static PluginProtocol plugin() {
		return ChannelSdkManager.getInstance().getPlugin();
	}

	public static void login(Activity activity) {
		plugin().login(activity);
	}

	public static void logout() {
		plugin().logout();
	}

	public static void pay(Map<String, Object> data) {
		try {
			plugin().pay(new JSONObject(data));
		} catch (JSONException e) {
			Logger.debug().i("pay data error: " + e);
			ChannelSdkManager.getInstance().onChannelPay(2, e.toString(), null);
		}
	}

	public static void uploadRole(Map<String, Object> data) {
		plugin().uploadRole(data);
	}

	/**
	 * The plugin's login data as a map; empty before login.
	 */
	public static Map<String, Object> getLoginData() {
		Map<String, Object> map = new HashMap<String, Object>();
		JSONObject json = plugin().getLoginData();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// opt keeps each value's JSON type, so nested objects arrive as JSONObject or
			// JSONArray, not as maps.
			map.put(key, json.opt(key));
		}
		return map;
	}

	/**
	 * True when the channel has its own exit, the channel config's channel_exit.
	 */
	public static boolean isChannelExit() {
		return Configurationer.getInstance().getBoolean("channel_exit");
	}

	public static void exit(ExitListener listener) {
		plugin().onExit(listener);
	}

	public static void realNameVerify(RealNameCallBack callBack) {
		plugin().verifyRealName(callBack);
	}

	/**
	 * The customer-service chat URL with the game, channel, user, role name and the role fields of
	 * json in its query.
	 */
	public static String startChatting(Activity activity, String json, String uid, String roleName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("game_appid", Configurationer.getInstance().getGame_appid());
		params.put("channel", Configurationer.getInstance().getSdkchannel());
		params.put("uid", uid);
		params.put("role_name", roleName);
		try {
			JSONObject role = new JSONObject(json);
			Iterator<String> keys = role.keys();
			while (keys.hasNext()) {
				// Role fields are added after the fixed ones, so a key in json such as "uid"
				// replaces the uid argument.
				String key = keys.next();
				params.put(key, role.opt(key));
			}
		} catch (JSONException e) {
			Logger.debug().i("chat role data error: " + e);
		}
		// The query text is whatever CharUtils.getSortString makes of the whole map.
		return Configurationer.getInstance().getString("chat_url") + "?" + CharUtils.getSortString(params);
	}

	/**
	 * Opens the customer-service chat page in CustomerActivity.
	 */
	public static void startChatWeb(Activity activity, String json, String uid, String roleName) {
		Intent intent = new Intent(activity, CustomerActivity.class);
		// Only game_appid and channel go in the URL here; uid, the role name and the raw json
		// travel as extras for CustomerActivity.
		intent.putExtra("url", Configurationer.getInstance().getString("chat_url")
				+ "?game_appid=" + Configurationer.getInstance().getGame_appid()
				+ "&channel=" + Configurationer.getInstance().getSdkchannel());
		intent.putExtra("uid", uid);
		intent.putExtra("role_name", roleName);
		intent.putExtra("jsonStr", json);
		activity.startActivity(intent);
	}

	/**
	 * Opens the account cancellation page for the account in json.
	 */
	public static void openCancellation(Activity activity, JSONObject json) {
		Intent intent = new Intent(activity, CancellationActivity.class);
		// optString answers an empty string for a missing key, so each extra is always set.
		intent.putExtra("uid", json.optString("uid"));
		intent.putExtra("role_name", json.optString("role_name"));
		intent.putExtra("level", json.optString("level"));
		intent.putExtra("server_id", json.optString("server_id"));
		intent.putExtra("server_name", json.optString("server_name"));
		intent.putExtra("extend", json.optString("extend"));
		activity.startActivity(intent);
	}
}
