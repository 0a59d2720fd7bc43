/*
 * Sets up the channel plugin in two steps. init loads the channel config, stores the application
 * and builds the plugin named by "plugin". initMainActivity then builds the activity class named
 * by "plugin_activity" and wires it to the game activity. init must run first, because
 * initMainActivity reads the same config and the plugin. Failures are logged and leave the missing
 * part unset.
 */
package com.talvalio.sdk;

import android.app.Activity;
import android.app.Application;

import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.log.Logger;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.IPluginActivity;
import com.talvalio.sdk.plugin.PluginProtocol;

/**
 * Entry of the channel SDK: init reads the channel config and creates its plugin,
 * initMainActivity creates the plugin's activity for the game activity.
 */
public class ChannelSdk {
	private static final ChannelSdk instance = new ChannelSdk();

	public static ChannelSdk getInstance() {
		return instance;
	}

	public void init(Application application) {
		Configurationer.getInstance().init(application);
		ChannelSdkManager.getInstance().setApplication(application);
		try {
			// The plugin class needs a public no-argument constructor.
			PluginProtocol plugin = (PluginProtocol) Class.forName(Configurationer.getInstance().getString("plugin")).newInstance();
			ChannelSdkManager.getInstance().setPlugin(plugin);
			plugin.initApplication(application);
		} catch (Exception e) {
			Logger.debug().i("create plugin failed: " + e);
		}
	}

	public void initMainActivity(Activity activity) {
		try {
			IPluginActivity pluginActivity = (IPluginActivity) Class.forName(Configurationer.getInstance().getString("plugin_activity"))
					.getConstructor(Activity.class).newInstance(activity);
			// The plugin activity is registered before initActivity runs. If initActivity throws,
			// it stays registered but its onCreate is never called.
			ChannelSdkManager.getInstance().setPluginActivity(activity, pluginActivity);
			ChannelSdkManager.getInstance().getPlugin().initActivity(activity);
			pluginActivity.onCreate();
		} catch (Exception e) {
			Logger.debug().i("create plugin activity failed: " + e);
		}
	}

	public String getSdkVersion() {
		return Configurationer.getInstance().getString("sdk_version");
	}

	public boolean isDebug() {
		return Configurationer.getInstance().getBoolean("debug");
	}
}
