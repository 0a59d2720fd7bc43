package com.talvalio.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.talvalio.sdk.plugin.IPluginActivity;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;

/**
 * Holds the plugin, its activity and the logged-in user, and turns the plugin's results (1
 * success, 2 failure) into the game's codes.
 */
public class ChannelSdkManager {
	private static final ChannelSdkManager instance = new ChannelSdkManager();
	private final UserInfo userInfo = new UserInfo();
	private Context application;
	private Activity topActivity;
	private PluginProtocol plugin;
	private IPluginActivity pluginActivity;

	public static ChannelSdkManager getInstance() {
		return instance;
	}

	public PluginProtocol getPlugin() {
		return plugin;
	}

	public IPluginActivity getPluginActivity() {
		return pluginActivity;
	}

	/**
	 * The game activity once it is known, the application before.
	 */
	public Context getTopContext() {
		return topActivity != null ? topActivity : application;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * 1: keeps the uid of the plugin's login data and reports 0; 2: reports 1.
	 */
	public void onChannelLogined(int code, String msg, HashMap<String, Object> data) {
		if (code == 1) {
			userInfo.uid = plugin.getLoginData().optString("uid", null);
			ChannelListenerContainer.getInstance().onResult(0, msg, data);
		} else if (code == 2) {
			ChannelListenerContainer.getInstance().onResult(1, msg, data);
		}
	}

	/**
	 * 1: reports 3 (paid); 2: reports 4 (failed).
	 */
	public void onChannelPay(int code, String msg, HashMap<String, Object> data) {
		if (code == 1) {
			ChannelListenerContainer.getInstance().onResult(3, msg, data);
		} else if (code == 2) {
			ChannelListenerContainer.getInstance().onResult(4, msg, data);
		}
	}

	public void setApplication(Context application) {
		this.application = application;
	}

	public void setPlugin(PluginProtocol plugin) {
		this.plugin = plugin;
	}

	public void setPluginActivity(Activity activity, IPluginActivity pluginActivity) {
		this.topActivity = activity;
		this.pluginActivity = pluginActivity;
	}

	public static class UserInfo {
		private String uid;

		public String getUid() {
			return uid;
		}
	}
}
