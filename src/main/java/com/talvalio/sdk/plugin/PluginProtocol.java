/*
 * Operations a channel plugin must provide: splash, init, login, pay, role upload, exit, account
 * switch and real-name check. It also has accessors for the login and pay data the plugin keeps.
 */
package com.talvalio.sdk.plugin;

import android.content.Context;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.OnSplashFinishListener;
import com.talvalio.sdk.callback.RealNameCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel plugin, named "plugin" in the channel config and created by ChannelSdk.init.
 */
public interface PluginProtocol {
	void splashAction(Context activity);

	void splashAction(Context activity, OnSplashFinishListener runnable);

	void initApplication(Context application);

	void initActivity(Context activity);

	void login(Context activity, int usercenter);

	void login(Context activity);

	void logout();

	boolean isLogined();

	void pay(JSONObject data) throws JSONException;

	void uploadRole(Map data);

	void ownLogined(JSONObject params);

	void passPayInfo(Map payInfo);

	JSONObject getPayData();

	HashMap<String, Object> getPayExt();

	HashMap<String, Object> geyPayResult();

	/**
	 * ChannelSdkManager.onChannelLogined reads the uid field of this after a successful login, so
	 * it should not return null then.
	 */
	JSONObject getLoginData();

	void loginDataCallback(JSONObject data);

	HashMap<String, Object> getLoginResult();

	HashMap<String, Object> getLoginExt();

	/**
	 * The listener receives the user's choice of exiting or staying.
	 */
	void onExit(ExitListener listener);

	void accountSwitch(Context activity);

	void verifyRealName(RealNameCallBack callBack);

	void onDestory(Context activity);
}
