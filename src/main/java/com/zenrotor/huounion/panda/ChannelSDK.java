/*
 * Adapts the channel SDK object (PandaSDK) to the HuoUnion plugin callbacks through one shared
 * instance. The SDK object is created only in sdkInit, reached through sdkInitWrapper, which first
 * registers this object with HuoUnionSDK as its activity listener. The other methods read the
 * current Activity from HuoUnionSDK and either skip or report failure when that Activity or the
 * SDK object is missing. Outcomes go back through HuoUnionAppFetcher, HuoUnionUserFetcher and
 * HuoUnionPayFetcher, mostly from callbacks the SDK object invokes.
 */
package com.zenrotor.huounion.panda;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.valnonix.paysdk.core.PandaSDK;
import cn.paysdk.core.common.OrderStatusCode;
import cn.paysdk.core.handler.ExitHandler;
import cn.paysdk.core.handler.LoginHandler;
import cn.paysdk.core.handler.SubmitGameRoleDataHandler;
import cn.paysdk.core.handler.SubscribeHandler;
import cn.paysdk.core.handler.SwitchAccountHandler;

import com.google.gson.Gson;
import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.util.LogUtils;
import com.zenrotor.huounion.sdk.util.PhoneUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelSDK implements IActivityListener {
    /**
     * Read only when a login fails, so the failure report tells HuoUnion whether it came from a
     * switch-account login; UserImpl sets it through setSwitchAccount.
     */
    private boolean isSwitchAccount = false;
    /**
     * Null until sdkInit completes without an exception and set back to null if it throws; each
     * method below checks it before calling into it.
     */
    private PandaSDK pandaSDKClass;

    /**
     * The holder's static field is created on the first getInstance call, and class initialisation
     * makes it a single instance shared by every caller.
     */
    public static class SingletonHolder {

        private static ChannelSDK instance = new ChannelSDK();
    }

    public static ChannelSDK getInstance() {
        return ChannelSDK.SingletonHolder.instance;
    }

    /**
     * Empty; the SDK object is set up later by sdkInitWrapper, which uses the current Activity
     * instead of the Application.
     */
    public void appInit(Application application) {

    }

    /**
     * Only success is reported, as onExistResult(1); a failure is just logged, and nothing is
     * reported when the Activity or SDK object is missing.
     */
    public void exitGame() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.CallExitGame(context, new ExitHandler() {
                @Override
                public void fail() {
                    LogUtils.e("sdk_panda exitGame fail");
                }

                @Override
                public void success() {
                    LogUtils.d("sdk_panda exitGame ExitSuccess");
                    HuoUnionAppFetcher.onExistResult(1);
                }
            });
        }
    }

    public void hideFloatButton() {

    }

    /**
     * Reports -1 itself only when nothing can be called; otherwise it reports nothing here, and
     * the handler registered in sdkInit reports 0 on logout and 1 on account switch.
     */
    public void logout() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context == null || pandaSDKClass == null) {
            HuoUnionUserFetcher.onLogoutFinished(-1);
            return;
        }
        pandaSDKClass.CallLogout(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * Returns true after passing the press to the SDK object and starting the exit flow; when not
     * ready it does nothing and returns false.
     */
    @Override
    public boolean onBackPressed() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context == null || pandaSDKClass == null) {
            return false;
        }
        pandaSDKClass.onBackPressed(context);
        exitGame();
        return true;
    }

    @Override
    public void onDestroy() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onDestroy(context);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onNewIntent(context, intent);
        }
    }

    @Override
    public void onPause() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onPause(context);
        }
    }

    /**
     * Only logs the request code; permission results are not passed to the SDK object.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        LogUtils.i("onRequestPermissionsResult requestCode=" + requestCode);
    }

    @Override
    public void onRestart() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onRestart(context);
        }
    }

    @Override
    public void onResume() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onResume(context);
        }
    }

    @Override
    public void onStart() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onStart(context);
        }
    }

    @Override
    public void onStop() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.onStop(context);
        }
    }

    /**
     * payParams must be a JSON object string with app_trade_no, goods_name, goods_info, count and
     * sale_price; a missing key or wrong type throws JSONException, which the catch below reports
     * as a pay failure. A missing Activity or SDK object is reported through HuoUnionAppFetcher,
     * not the pay fetcher.
     */
    public void pay(PayInfoWrapper payInfoWrapper, String payParams, UserToken userToken) {
        LogUtils.d("sdk_panda pay");
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context == null || pandaSDKClass == null) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        try {
            // Null or empty params end the flow with a pay failure before any parsing.
            if (TextUtils.isEmpty(payParams)) {
                HuoUnionPayFetcher.onChannelPayResult(-1, "获取支付参数失败");
                return;
            }
            JSONObject jsonObject = new JSONObject(payParams);
            // Final because the callback captures it; success reports HuoUnion's own order id, not
            // the channel's app_trade_no.
            final String orderId = payInfoWrapper.orderInfo.getOrderId();
            String app_trade_no = jsonObject.getString("app_trade_no");
            String goods_name = jsonObject.getString("goods_name");
            String goods_info = jsonObject.getString("goods_info");
            int count = jsonObject.getInt("count");
            // Read as a double and narrowed to float for CallPayItem, e.g. 6.0 becomes 6.0f.
            float sale_price = (float) jsonObject.getDouble("sale_price");
            LogUtils.d("sdk_panda pay param\n" + payParams);
            pandaSDKClass.CallPayItem(context, app_trade_no, goods_name, goods_info, count, sale_price,
                    new SubscribeHandler() {
                        @Override
                        public void onResult(OrderStatusCode code, String errorMsg, String orderNum) {
                            LogUtils.e("sdk_panda 支付结果：", code, errorMsg, orderNum);
                            // Only SUCCESS, FAIL and ERR are acted on; any other status is logged
                            // above and gets no result report.
                            if (code == OrderStatusCode.SUCCESS) {
                                LogUtils.d("sdk_panda pay onSuccess:" + errorMsg);
                                HuoUnionPayFetcher.onChannelPaySuccess(orderId);
                            } else if (code == OrderStatusCode.FAIL) {
                                LogUtils.d("sdk_panda pay PAY_ERROR errorMsg" + errorMsg + ",code" + code);
                                HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败");
                            } else if (code == OrderStatusCode.ERR) {
                                LogUtils.d("sdk_panda pay PAY_ERROR errorMsg" + errorMsg + ",code" + code);
                                HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败");
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.d("sdk_panda pay Exception errorMsg:" + e.getMessage());
            e.printStackTrace();
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败");
        }
    }

    /**
     * Registers the listener before init runs; UserImpl calls this from its constructor and again
     * when login finds the SDK not initialised.
     */
    public void sdkInitWrapper() {
        HuoUnionSDK.getInstance().setActivityListener(this);
        sdkInit();
    }

    /**
     * Checks readiness, then the network, then calls CallLogin; the network and login failure
     * reports carry isSwitchAccount, while the success path does not read it.
     */
    public void sdkLogin() {
        LogUtils.d("sdk_panda on sdkLogin");
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context == null || pandaSDKClass == null) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        if (!PhoneUtil.isNetworkAvailable()) {
            HuoUnionUserFetcher.accountResult(-1, "网络不给力", isSwitchAccount);
            return;
        }
        pandaSDKClass.CallLogin(context, new LoginHandler() {
            @Override
            public void onResultFail(String errorMsg, String code) {
                LogUtils.e("sdk_panda LOGIN_ERROR 登录失败 errorMsg" + errorMsg + ",code" + code);
                HuoUnionUserFetcher.accountResult(-1, "登录失败", isSwitchAccount);
            }

            @Override
            public void onResultSuccess(String msg, String userId) {
                // The Mem carries the channel user id and an ext JSON object whose sdk_version key
                // holds getSDKVersion().
                Mem mem = new Mem();
                mem.setSdkMemId(userId);
                Map<String, Object> map = new HashMap<>();
                map.put("sdk_version", pandaSDKClass.getSDKVersion());
                String jsonExt = new Gson().toJson(map);
                mem.setSdkExt(jsonExt);
                HuoUnionUserFetcher.accountSuccess(mem);
                LogUtils.d("sdk_panda 登录成功上传的信息：resultDesc: " + msg + ",userid " + userId);
            }
        });
    }

    public void setSwitchAccount(boolean switchAccount) {
        isSwitchAccount = switchAccount;
    }

    /**
     * Same as showFloatButton: both open the SDK object's center through CallShowCenter.
     */
    public void showAccountCenter() {
        showFloatButton();
    }

    public void showFloatButton() {
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context != null && pandaSDKClass != null) {
            pandaSDKClass.CallShowCenter(context);
        }
    }

    /**
     * Success is reported once onCreate has run. If either throws, only the failure is reported
     * and no half-made SDK is kept.
     */
    private void sdkInit() {
        // Without a current Activity, failure is reported and the SDK object field is left as it
        // was.
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context == null) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        try {
            // This handler is how logout results arrive: logout reports 0 and switchAccount
            // reports 1 to onLogoutFinished.
            pandaSDKClass = new PandaSDK(context, new SwitchAccountHandler() {
                @Override
                public void logout() {
                    LogUtils.d("sdk_panda logout");
                    HuoUnionUserFetcher.onLogoutFinished(0);
                }

                @Override
                public void switchAccount(String errorMsg) {
                    LogUtils.d("sdk_panda switchAccount,userid：" + errorMsg);
                    HuoUnionUserFetcher.onLogoutFinished(1);
                }
            });
            pandaSDKClass.onCreate(context);
            HuoUnionAppFetcher.onResult(1, "初始化成功");
        } catch (Exception e) {
            LogUtils.e("sdk_panda sdkInit Exception:" + e.getMessage());
            e.printStackTrace();
            pandaSDKClass = null;
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
        }
    }

    /**
     * Success is reported only from the success callback; the fail callback and any exception in
     * the try are logged without a report, and a missing Activity or SDK object goes to
     * HuoUnionAppFetcher.
     */
    public void submitRoleEvent(HuoUnionUserInfo userInfo) {
        LogUtils.d("sdk_panda submitRoleEvent");
        Activity context = HuoUnionSDK.getInstance().getContext();
        if (context == null || pandaSDKClass == null) {
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        String serverId = userInfo.getServerId();
        String serverName = userInfo.getServerName();
        String roleID = userInfo.getRoleId();
        String roleName = userInfo.getRoleName();
        long createTime = userInfo.getCreate_time();
        long roleLevelTime = userInfo.getLevelup_time();
        String roleLevel = String.valueOf(userInfo.getRoleLevel());
        // getEvent must be a decimal integer string; parsing happens before the try, so a
        // non-numeric value throws NumberFormatException to the caller instead of being caught
        // below.
        int exChangeType = Integer.parseInt(userInfo.getEvent());
        try {
            pandaSDKClass.SubmitGameRoleData(serverId, serverName, roleID, roleName, roleLevel, createTime, roleLevelTime, exChangeType, new SubmitGameRoleDataHandler() {
                @Override
                public void onResultFail() {
                    LogUtils.e("sdk_panda 上报角色 onResultFail");
                }

                @Override
                public void onResultSuccess() {
                    LogUtils.d("sdk_panda 上报角色 onResultSuccess");
                    HuoUnionUserFetcher.onSubmitRoleEventResult(1, "提交成功");
                }
            });
        } catch (Exception e) {
            LogUtils.d("sdk_panda submitRoleEvent Exception errorMsg:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reuses logout, so any result comes from logout's own -1 or from the handler set up in
     * sdkInit.
     */
    public void switchAccount() {
        LogUtils.d("sdk_panda on switchAccount");
        logout();
    }
}
