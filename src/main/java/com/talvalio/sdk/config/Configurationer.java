/*
 * Loads the channel settings once from a JSON asset and serves them by key. init reads the whole
 * asset as UTF-8 text and replaces the held ChannelConf. Until init runs, or if reading or parsing
 * fails, the empty default stays and the getters give empty or false results. The static
 * getChannelConf and the instance getters share that one held object.
 */
package com.talvalio.sdk.config;

import android.content.Context;

import com.talvalio.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel config, shipped as the asset talvalio_channel.json and read by ChannelSdk.init.
 */
public class Configurationer {
	private static final String CONFIG_FILE = "talvalio_channel.json";
	private static final Configurationer instance = new Configurationer();
	/**
	 * Starts as an empty object, so lookups made before init return defaults instead of throwing.
	 */
	private ChannelConf channelConf = new ChannelConf(new JSONObject());

	public static Configurationer getInstance() {
		return instance;
	}

	public static ChannelConf getChannelConf() {
		return instance.channelConf;
	}

	public void init(Context context) {
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			channelConf = new ChannelConf(new JSONObject(out.toString("UTF-8")));
		} catch (Exception e) {
			Logger.debug().i("channel config failed: " + e);
		}
	}

	public String getString(String key) {
		// A missing key gives an empty result rather than an exception.
		return channelConf.json.optString(key);
	}

	public boolean getBoolean(String key) {
		return channelConf.json.optBoolean(key);
	}

	public String getSdkchannel() {
		return getString("sdkchannel");
	}

	public String getGame_appid() {
		return getString("game_appid");
	}

	public String getChannel_id() {
		return getString("channel_id");
	}

	public String getPackage_id() {
		return getString("package_id");
	}

	public static class ChannelConf {
		private final JSONObject json;

		ChannelConf(JSONObject json) {
			this.json = json;
		}

		/**
		 * Unlike the getters, this throws JSONException when the key is absent.
		 */
		public Object getValue(String key) throws JSONException {
			return json.get(key);
		}
	}
}
