/*
 * Connects the host's PluginProtocol calls to the HuoUnionHelper SDK and turns the SDK's callbacks
 * into ChannelSdkManager and ChannelListenerContainer results. initActivity must run first. It
 * sets sdkManager, which the login, logout, pay, role and switch calls use, and it registers the
 * callback that feeds the rest of the class. That callback's init result gates login(Context), and
 * its login success fills token and uid for getLoginData. onExit must store its listener before
 * the SDK reports an exit result, because onExitGameResult calls that listener.
 */
package com.talletra.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zenrotor.huounion.sdk.HuoUnionHelper;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.Order;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.OnSplashFinishListener;
import com.talvalio.sdk.callback.RealNameCallBack;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.plugin.PluginProtocol;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HuosuPlugin implements PluginProtocol {
	/**
	 * Set by onLoginSuccess from the SDK token's member id, and null until then.
	 */
	private String uid;
	private String token;
	private HuoUnionHelper sdkManager;

	/**
	 * Written only by the init callback; login(Context) reads it.
	 */
	private boolean isInit;
	private Activity activity;
	private ExitListener exitListener;



	/**
	 * Static, so it is shared by every instance; only onLoginSuccess writes it.
	 */
	public static boolean isLogin;

	@Override
	public void splashAction(Context activity) {

	}

	@Override
	public void splashAction(Context activity, OnSplashFinishListener runnable) {


	}

	@Override
	public void initApplication(Context application) {

	}


	@Override
	public void initActivity(Context activity) {
		this.activity = (Activity) activity;
		sdkManager = HuoUnionHelper.getInstance();

		sdkManager.init((Activity) activity, new IHuoUnionSDKCallback() {
			@Override
			public void onInitResult(int code, String message) {
				Log.e("sdkiiiii", code + " == " + message);
				// Only a successful init (code 1) lets login() reach the SDK.
				isInit = code == 1;

			}

			@Override
			public void submitRoleEventResult(int code, String message) {

			}

			@Override
			public void onLoginSuccess(UserToken token) {
				HuosuPlugin.this.token = token.cp_user_token;
				HuosuPlugin.this.uid = token.cp_mem_id;

				isLogin = true;

				// Code 1 reports success to the channel manager, and onLoginFail uses 2 for
				// failure.
				ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
				HuoUnionHelper.getInstance().showFloatButton();
			}

			@Override
			public void onLoginFail(int code, String message) {
				ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
			}

			@Override
			public void onLogoutFinished(int i) {
				// 7 = logout result code
				ChannelListenerContainer.getInstance().onResult(7, null, null);
			}

			@Override
			public void onPaySuccess() {
				ChannelSdkManager.getInstance().onChannelPay(1, null, null);
			}

			@Override
			public void onPayFail(int code, String msg) {
				ChannelSdkManager.getInstance().onChannelPay(2, null, null);
			}

			@Override
			public void onExitGameResult(int resultCode) {
				// The SDK's exit result picks the path: 0 cancels, 1 confirms, and -1 asks the SDK
				// to show its own exit dialog, which leaves the listener untouched; any other code
				// does nothing.
				if (resultCode == 0) {
					exitListener.onCancel();
				} else if (resultCode == 1) {
					exitListener.onConfirm();
				} else if (resultCode == -1) {
					HuoUnionHelper.getInstance().showDefaultExitUI();

				}
			}


		}, true);
	}





	/**
	 * The usercenter value is ignored, and this overload calls the SDK without checking isInit;
	 * login(Context) is the path that checks it.
	 */
	@Override
	public void login(Context activity, int usercenter) {

		sdkManager.login();
	}

	@Override
	public void login(Context activity) {
		// For example, an init callback with code 0 leaves isInit false, so the host gets code 2
		// "init failed" and the SDK is never asked to log in.
		if (isInit) {

			login(activity, 0);
		} else {
			ChannelSdkManager.getInstance().onChannelLogined(2, "init failed", null);
		}
	}


	@Override
	public void logout() {
		sdkManager.logout();
	}

	@Override
	public boolean isLogined() {
		// Reads the uid from the channel manager's user info, not from this class's uid field.
		return ChannelSdkManager.getInstance().getUserInfo().getUid() != null;
	}


	@Override
	public void pay(JSONObject data) throws JSONException {

		// Each value is cast to String, so a numeric JSON value throws ClassCastException and a
		// missing key throws JSONException from get. The amount is parsed as a float, for example
		// "6.00" becomes 6.0. The product name also serves as the description.
		Order order = new Order();

		order.setCpOrderId((String) data.get("order"));
		order.setProductPrice(Float.parseFloat((String) data.get("amount")));
		order.setProductCnt(1);
		order.setProductId((String) data.get("product_id"));
		order.setProductName((String) data.get("product_name"));
		order.setProductDesc((String) data.get("product_name"));
		order.setExt((String) data.get("extend"));

		order.setCurrency("CNY");

		order.setIsStandard(2);

		sdkManager.pay(order);
	}


	private String level = "0";
	private String vip = "0";
	/**
	 * Holds the role id from the most recent uploadRole call.
	 */
	private String role_id = "";

	@Override
	public void uploadRole(Map data) {
		// The type maps to an SDK event code: create gives 2, start 1, upgrade 3, quit 4, and
		// anything else, including a missing type, gives 5.
		String event = safelyGet(data, "type", "unknown");
		HuoUnionUserInfo info = new HuoUnionUserInfo();


		if (event.equals("create")) {
			event = "2";
		} else if (event.equals("start")) {
			event = "1";
		} else if (event.equals("upgrade")) {
			event = "3";
		} else if (event.equals("quit")) {
			event = "4";
		} else {
			event = "5";
		}

		safelyGet(data, "balancenum", "0");
		String server_id = safelyGet(data, "server_id", "1");
		String server_name = safelyGet(data, "server_name", "无");

		// Falls back to "10001" when the role id is missing or empty.
		this.role_id = safelyGet(data, "role_id", "10001");
		String role_name = safelyGet(data, "role_name", "无");
		String role_level = safelyGet(data, "level", "0");
		String role_vip = safelyGet(data, "vip", "0");

		info.setEvent(event);
		info.setServerId(server_id);
		info.setServerName(server_name);
		info.setRoleId(role_id);
		info.setRoleName(role_name);
		// Integer.parseInt throws NumberFormatException for a non-integer level such as "12.5"; a
		// missing level falls back to "0" first.
		info.setRoleLevel(Integer.parseInt(role_level));
		info.setRoleVip(Integer.parseInt(role_vip));

		sdkManager.submitRoleEvent(info);

	}

	@Override
	public void ownLogined(JSONObject params) {
	}

	@Override
	public void passPayInfo(Map payInfo) {
	}

	@Override
	public JSONObject getPayData() {
		return null;
	}

	@Override
	public HashMap<String, Object> getPayExt() {
		// If reading the config throws JSONException, the map is returned empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("channel_sdk_version", Configurationer.getChannelConf()
					.getValue("channel_sdk_version").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	// Returns the map value as a string, or the default when it is missing, empty or "null".
	private String safelyGet(Map map, String key, String defaultValue) {
		try {
			// String.valueOf turns a missing key's null into "null", which the check below
			// catches. A null map throws inside the try and also yields the default.
			String v = String.valueOf(map.get(key));
			if (v.equals("") || v.equals("null")) {
				return defaultValue;
			} else {
				return v;
			}
		} catch (Exception e) {
			return defaultValue;
		}
	}

	@Override
	public HashMap<String, Object> geyPayResult() {
		return null;

	}


	@Override
	public JSONObject getLoginData() {
		// JSONObject.put with a null value leaves the key out, so before login the object has
		// neither token nor uid.
		JSONObject json = new JSONObject();
		try {
			json.put("token", token);
			json.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void loginDataCallback(JSONObject data) {
	}

	@Override
	public HashMap<String, Object> getLoginResult() {
		return null;
	}

	@Override
	public HashMap<String, Object> getLoginExt() {
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {
			map.put("channel_sdk_version", Configurationer.getChannelConf()
					.getValue("channel_sdk_version").toString());
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return map;
	}

	@Override
	public void onExit(ExitListener listener) {
		// The listener is stored before exitGame so that onExitGameResult can reach it.
		exitListener = listener;
		HuoUnionHelper.getInstance().exitGame();
	}

	@Override
	public void accountSwitch(Context activity) {
		sdkManager.switchLogin();
	}

	@Override
	public void verifyRealName(RealNameCallBack callBack) {
		// Reports code 0 with a fixed message without calling the SDK.
		callBack.onResult(0,"渠道为接入实名认证");
	}

	@Override
	public void onDestory(Context activity) {

	}


}
