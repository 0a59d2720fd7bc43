/*
 * Hosts the game on top of MainVersionActivity and bridges it to a channel SDK. It forwards
 * lifecycle, touch, result, new-intent and activity-start events to ChannelSdkContext, and it
 * turns game messages arriving in handleMsg into SDK calls for payment, role reports,
 * customer-service chat, account cancellation and account switching. onCreate runs
 * initMainActivity, initGame and initSdk in that order. SDK results come back through the listener
 * set in initSdk: a login stores the uid as the username and the channel id under "token" and
 * enters the game, while a logout resets the username and sends "ResReLoadGame". Real-name results
 * are stored under "is_adult".
 */
package com.sh.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.talvalio.sdk.ChannelSdk;
import com.talvalio.sdk.ChannelSdkContext;
import com.talvalio.sdk.ChannelSdkListener;
import com.talvalio.sdk.SdkFunction;
import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;
import com.talvalio.sdk.config.Configurationer;
import com.sh.activity.MainVersionActivity;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.msg.MessageManager;
import com.sh.utils.GameTool;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MainVersionActivity {

	private String TAG = "GHZ";

	@Override
	protected void onGetUserName() {
		showLogin();
	}

	/**
	 * The listener switches on the integer result code. Codes 1 through 5 are only logged, and any
	 * code without a case, such as 6, is ignored.
	 */
	private void initSdk() {

		ChannelSdkContext.init(this, new ChannelSdkListener() {
			@Override
			public void onResult(int code, String msg, HashMap<String, Object> paras) {
				switch (code) {
					case 0: {
						// Real-name verification is requested before the username is set, and its
						// result arrives separately through RealNameCallBack.
						realNameVerify();
						// Prefixing with "" makes the uid a string, so a missing uid becomes the
						// text "null" rather than a null username.
						String username = "" + SdkFunction.getLoginData().get("uid");
						Log.e(TAG, "登陆成功:" + username);
						APPData.getInstance().setUsername(username);
						String sdkChannelId = Configurationer.getInstance().getSdkchannel();
						Log.e(TAG, "channelId:" + sdkChannelId);
						APPConfig.getInstance().getBaseConfig().add("token", "" + sdkChannelId);
						enterGame();
					}
					break;
					case 1: {
						Log.e(TAG, "登陆失败:" + msg);
					}
					break;
					case 2: {
						Log.e(TAG, "登录取消");
					}
					break;
					case 3: {
						Log.e(TAG, "支付成功");
					}
					break;
					case 4: {
						Log.e(TAG, "支付失败:" + msg);
					}
					break;
					case 5: {
						Log.e(TAG, "支付取消");
					}
					break;
					case 7: {
						Log.e(TAG, "登出成功:" + msg);
						// After a logout the username is reset to the same fixed value that
						// initGame sets, and the game is told to reload through MessageManager.
						APPData.getInstance().setUsername("ceshi");
						MessageManager.getInstance().sendMsg("ResReLoadGame");
						// 处理登出成功业务逻辑
					}
					break;
					case 998: {
						// Code 998 is answered by asking the SDK to log out.
						SdkFunction.logout();
					}
					break;
				}
			}
		});
	}

	/**
	 * Crash reporting is set up first, and MessageManager gets this activity before the base
	 * version request. enterGame runs here with a fixed username, before initSdk has installed the
	 * login listener.
	 */
	private void initGame() {
		CrashReport.initCrashReport(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		this.initNativeAndroid();
		MessageManager.getInstance().init(this);
		this.getCutoutInfor();
		GameTool.getInstance().requsetBaseVersion(this.msgHandler);
		APPData.getInstance().setUsername("ceshi");
		enterGame();
	}

	private void exit() {
		// When the channel supplies its own exit flow, its confirm finishes the activity and ends
		// the process, and its cancel does nothing. Otherwise a local dialog asks the same
		// question.
		if (SdkFunction.isChannelExit()) {
			SdkFunction.exit(new ExitListener() {
				@Override
				public void onConfirm() {
					MainActivity.this.finish();
					System.exit(0);
				}

				@Override
				public void onCancel() {

				}
			});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("是否确定退出游戏？");
			builder.setMessage("");
			builder.setCancelable(true);
			// The positive button only dismisses the dialog, so play goes on. Only the neutral
			// button ends the process, and setCancelable(true) also lets the back key dismiss the
			// dialog.
			builder.setPositiveButton("继续游戏",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setNeutralButton("退出游戏",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
							System.exit(0);
						}
					});

			builder.show();
		}

	}

	private void showLogin() {
		Log.i(TAG, "唤起平台登录: ");
		SdkFunction.login(this);
	}

	/**
	 * 角色上报 type create start upgrade
	 **/
	private void roleReport(String msgStr, String type) {
		Log.i(TAG, "测试啦啦啦啦：" + msgStr);
		// A null or empty message skips the report entirely.
		if (msgStr == null || msgStr.equalsIgnoreCase(""))
			return;
		JSONConfig config = JSONConfig.parse(msgStr);
		Map<String, Object> extendData = new HashMap<String, Object>();

		// Most numbers are sent as strings through "" +, but balanceid, vip and partyid stay
		// integers in the map. For example, sid 3 is sent as "3".
		extendData.put("server_id", "" +config.getInt("sid"));
		extendData.put("server_name", config.getString("serverName"));
		extendData.put("role_id", config.getString("roleId"));
		extendData.put("role_name", config.getString("roleName"));
		extendData.put("level", "" + config.getInt("level"));

		//角色余额信息
		extendData.put("balanceid", 2);  //余额id
		extendData.put("balancename", "灵符");   //余额名称
		extendData.put("balancenum", "" + config.getInt("nowMoney"));
		extendData.put("vip", config.getInt("vip"));  //vip等级
		extendData.put("power", ""+config.getInt("power"));

		//SDK扩展信息
		extendData.put("gender", config.getString("sex")); //性别
		extendData.put("professionid", "0"); //职业
		extendData.put("profession", config.getString("career")); //职业名称
		extendData.put("turn_level", ""+config.getInt("reinLevel")); //转生等级
		// type is the action handleMsg passes in: create for 1004, start for 1001 and upgrade for
		// 1005.
		extendData.put("type", type);              //用户行为
		extendData.put("partyid", config.getInt("unionId"));           //工会ID
		extendData.put("partyname", config.getString("unionName"));         //工会名称

		SdkFunction.uploadRole(extendData);
	}

	@Override
	public void handleMsg(String msgId, String msgData) {
		// The base class handles the message first, and the branches below only add SDK work on
		// top of that.
		super.handleMsg(msgId, msgData);
		if ("1007".equalsIgnoreCase(msgId)) {
			JSONConfig config = JSONConfig.parse(msgData);
			// Payment data is split. Role, server and order fields come from the top level, while
			// price and product come from the nested rechargeCfg. For example, rechargeCfg id 6
			// with rmb 30 gives amount "30", and both product_id and extend "6".
			JSONConfig item = config.getJSONObject("rechargeCfg");
			HashMap<String, Object> extendData = new HashMap<String, Object>();
			extendData.put("role_id", config.getString("roleId"));
			extendData.put("server_id", "" +config.getInt("sid"));
			extendData.put("order", config.getString("orderId"));
			extendData.put("amount", "" + item.getInt("rmb"));
			extendData.put("product_id", "" + item.getInt("id"));
			extendData.put("role_name", config.getString("roleName"));
			extendData.put("server_name", config.getString("serverName"));
			extendData.put("product_name", item.getString("name"));
			extendData.put("extend", ""+item.getInt("id"));
			// The notify URL is read from the base config, not from the message.
			String callbackUrl = APPConfig.getInstance().getBaseConfig().getString("callback_url");
			Log.e("充值回调",callbackUrl);
			extendData.put("notify_url", callbackUrl);
			SdkFunction.pay(extendData);
		} else if ("1004".equalsIgnoreCase(msgId)) {
			roleReport(msgData, "create");

		} else if ("1001".equalsIgnoreCase(msgId)) {
			roleReport(msgData, "start");
		} else if ("1005".equalsIgnoreCase(msgId)) {
			roleReport(msgData, "upgrade");
		}
		else if (msgId.equalsIgnoreCase("10004")) {  //点击客服
			JSONConfig config = JSONConfig.parse(msgData);
			try {
				JSONObject jsonObj = new JSONObject();  //角色信息
				Boolean getChatUrl = APPConfig.getInstance().getBaseConfig().getBoolean("getChatUrl");
				Log.e(TAG, "是否获取客服链接：" + getChatUrl);
				// With getChatUrl set, the SDK returns a URL that is opened through ACTION_VIEW.
				// Otherwise startChatWeb gets game name, level, vip and server name instead of
				// role and server ids.
				if (getChatUrl) {
					jsonObj.put("role_id", config.getString("roleId"));
					jsonObj.put("server_id", "" + config.getInt("sid"));
					jsonObj.put("server_name", config.getString("serverName"));
					String chatUrl = SdkFunction.startChatting(this, jsonObj.toString(), config.getString("uid"), config.getString("roleName"));
					Log.e(TAG, "客服链接：" + chatUrl);
					Uri uri = Uri.parse(chatUrl);
					// This start passes through the startActivity override below, so the SDK is
					// told about it as well.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else {
					jsonObj.put("game_name", APPConfig.getInstance().getBaseConfig().getString("gameName"));
					jsonObj.put("level", "" + config.getInt("level"));
					jsonObj.put("vip", "" + config.getInt("vip"));
					jsonObj.put("server_name", config.getString("serverName"));
					SdkFunction.startChatWeb(this, jsonObj.toString(), config.getString("uid"), config.getString("roleName"));
				}
			} catch (JSONException e) {
				Log.e(TAG, "客服链接获取失败：" + e.toString());
				e.printStackTrace();
			}
		}
		//注销账号
		else if (msgId.equalsIgnoreCase("Req_apiCancelAccount")) {
			Log.e(TAG, "注销账号");

			// A null or empty message skips the cancellation page but still reaches the logout
			// below.
			if (msgData != null && !msgData.equals("")) {
				Log.e(TAG, "注销账号跳转链接");
				JSONConfig config = JSONConfig.parse(msgData);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("uid", config.getString("uid"));
					jsonObject.put("role_name", config.getString("roleName"));
					jsonObject.put("server_id", "" + config.getInt("sid"));
					jsonObject.put("server_name", config.getString("serverName"));
					jsonObject.put("level", "" + config.getInt("level"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				//传递账号信息给SDK做注销处理
				SdkFunction.openCancellation(this, jsonObject);
			}
			SdkFunction.logout();
		}
		//切换账号：ext1 为 resetAgreement 时重置隐私协议并退出游戏，否则登出
		else if (msgId.equalsIgnoreCase("Req_apiChangeAccount")) {
			Log.e(TAG, "切换账号");
			JSONConfig config = JSONConfig.parse(msgData);
			// A null parse result or a missing ext1 takes the logout branch.
			if (config != null && config.getString("ext1") != null && config.getString("ext1").equalsIgnoreCase("resetAgreement")) {
				Log.e(TAG, "撤销隐私协议");
				putProtectionAgreement();  //重置本地缓存的隐私协议标记
				finish();
				System.exit(0);
			} else {
				Log.e(TAG, "退出账号");
				SdkFunction.logout();
			}
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The SDK sees every touch first, but the return value always comes from super, so the
		// SDK's handling cannot consume a touch.
		ChannelSdkContext.dispatchTouchEvent(this, event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ChannelSdkContext.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The back key is consumed in onKeyDown, which calls exit() itself. A back without a key
		// event asks the same way; the activity finishes only when the exit is confirmed.
		this.exit();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ChannelSdkContext.onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window keeps the screen on for as long as this activity is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		// The SDK receives the activity before initGame and initSdk run.
		ChannelSdk.getInstance().initMainActivity(this);
		this.initGame();
		this.initSdk();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ChannelSdkContext.onDestroy(this);
	}

	private void putProtectionAgreement() {
		// commit() writes synchronously, which matters because System.exit follows immediately in
		// the caller.
		SharedPreferences pre = this.getSharedPreferences("conf", MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("ProtectionAgreement","0");
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.exit();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ChannelSdkContext.onNewIntent(this, intent);
	}
	
	/**
	 * Each lifecycle forwarder here calls super first and then the matching ChannelSdkContext
	 * method with this activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		ChannelSdkContext.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ChannelSdkContext.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ChannelSdkContext.onResume(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ChannelSdkContext.onStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ChannelSdkContext.onStop(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ChannelSdkContext.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	public void startActivity(Intent intent) {
		// Each start variant calls super first and then reports the same intent, request code and
		// options to the SDK.
		super.startActivity(intent);
		ChannelSdkContext.startActivity(this, intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		super.startActivity(intent, options);
		ChannelSdkContext.startActivity(this, intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		ChannelSdkContext.startActivityForResult(this, intent, requestCode);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		ChannelSdkContext.startActivityForResult(this, intent, requestCode, options);
	}

	public void realNameVerify() {
		SdkFunction.realNameVerify(new RealNameCallBack() {
			@Override
			public void onResult(int status, String msg) {
				// Statuses map to is_adult as follows: 1 stores 0, 3 stores 1 and 2 stores 2.
				// Status 0 and unknown statuses are only logged and store nothing.
				switch (status) {
					case 0:
						Log.i(TAG, "渠道实名认证未开启");
						break;
					case 1:
						Log.i(TAG, "用户未实名认证");
						// 用户未实名认证
						APPConfig.getInstance().getBaseConfig().add("is_adult",0);
						break;
					case 2:
						Log.i(TAG, "用户未成年,年龄 = " + msg);
						// 用户未成年,年龄
						APPConfig.getInstance().getBaseConfig().add("is_adult",2);
						break;
					case 3:
						Log.i(TAG, "用户已成年,年龄 = " + msg);
						// 用户已成年,年龄
						APPConfig.getInstance().getBaseConfig().add("is_adult",1);
						break;
					default:
						Log.i(TAG, "未知问题");
						break;
				}
			}
		});

	}

}
