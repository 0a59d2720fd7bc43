/*
 * Entry point the game uses for the union. init stores the activity and callback in HuoUnionSDK
 * and registers lifecycle forwarding once per application. It then builds the channel's IUser and
 * IPay by reflection from the class names under "user" and "pay" in the union config. Later calls
 * delegate to those two objects, so login, pay and the rest need a successful init first.
 * Lifecycle events and activity results go to the IActivityListener set on HuoUnionSDK, and are
 * skipped while none is set. Exit outcomes go back through HuoUnionAppFetcher.
 */
package com.zenrotor.huounion.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.pay.Order;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;
import com.zenrotor.huounion.sdk.util.LogUtils;

import org.json.JSONObject;

/**
 * The game's calls into the union. init creates the channel's IUser and IPay named in the union
 * config and watches the game activity's lifecycle for the channel's activity listener.
 */
public class HuoUnionHelper {
    private static final HuoUnionHelper instance = new HuoUnionHelper();
    private IUser user;
    private IPay pay;
    /**
     * Remembers the application already given callbacks, so a repeated init does not register a
     * second set and forward each event twice.
     */
    private Application watchedApplication;

    public static HuoUnionHelper getInstance() {
        return instance;
    }

    /**
     * Read on every call rather than cached, because setActivityListener can set or replace the
     * listener after init.
     */
    private static IActivityListener listener() {
        return HuoUnionSDK.getInstance().getActivityListener();
    }

    public void init(Activity activity, IHuoUnionSDKCallback callback, boolean debug) {
        // Stored first because the failure path below reports through the game callback kept here.
        HuoUnionSDK.getInstance().init(activity, callback);
        watchLifecycle(activity.getApplication());
        try {
            JSONObject config = HuoUnionSDK.getInstance().getConfig(activity);
            // Each class needs a public constructor taking an Activity. A missing key, class or
            // constructor, a wrong type, or a missing or malformed config asset all land in the
            // catch.
            user = (IUser) Class.forName(config.getString("user")).getConstructor(Activity.class).newInstance(activity);
            pay = (IPay) Class.forName(config.getString("pay")).getConstructor(Activity.class).newInstance(activity);
        } catch (Exception e) {
            LogUtils.e("union init failed", e);
            // Reports init code -1, which also marks the union as not initialised in
            // HuoUnionAppFetcher.
            HuoUnionAppFetcher.onResult(-1, "初始化失败");
        }
    }

    private void watchLifecycle(Application application) {
        if (application == watchedApplication) {
            return;
        }
        watchedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean isGame(Activity activity) {
                // Forwards events only for the exact activity given to init, and only while a
                // channel listener is set.
                return activity == HuoUnionSDK.getInstance().getContext() && listener() != null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (isGame(activity)) {
                    listener().onStart();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isGame(activity)) {
                    listener().onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (isGame(activity)) {
                    listener().onPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (isGame(activity)) {
                    listener().onStop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (isGame(activity)) {
                    listener().onDestroy();
                }
            }
        });
    }

    /**
     * Delegates to the channel's IUser, which only a successful init creates.
     */
    public void login() {
        user.login();
    }

    public void logout() {
        user.logout();
    }

    public void switchLogin() {
        user.switchLogin();
    }

    public void showFloatButton() {
        user.showFloatButton();
    }

    public void submitRoleEvent(HuoUnionUserInfo userInfo) {
        user.submitRoleEvent(userInfo);
    }

    /**
     * Pays the order through the channel; the order's goods travel as the JSON ext of the union
     * order: app_trade_no, goods_name, goods_info, count and sale_price.
     */
    public void pay(Order order) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("app_trade_no", order.getCpOrderId());
            ext.put("goods_name", order.getProductName());
            ext.put("goods_info", order.getProductDesc());
            ext.put("count", order.getProductCnt());
            ext.put("sale_price", order.getProductPrice());
        } catch (Exception e) {
            // A failed put is only logged, so payment continues with whatever fields were added.
            LogUtils.e("order ext", e);
        }
        // The order itself travels alongside the ext; OrderInfo pairs the game order id with the
        // ext JSON text.
        PayInfoWrapper wrapper = new PayInfoWrapper();
        wrapper.payInfo = order;
        wrapper.orderInfo = new PayInfoWrapper.OrderInfo(order.getCpOrderId(), ext.toString());
        // The token is whatever HuoUnionSDK.setUserToken last stored, and it is null until that
        // runs.
        pay.pay(wrapper, HuoUnionSDK.getInstance().getUserToken());
    }

    /**
     * Asks the channel's exit; without one, reports -1 so the game can show the default exit.
     */
    public void exitGame() {
        // A listener whose onBackPressed returns false counts as no channel exit, so -1 is
        // reported then too.
        if (listener() == null || !listener().onBackPressed()) {
            HuoUnionAppFetcher.onExistResult(-1);
        }
    }

    /**
     * The union's exit dialog: confirm reports 1, cancel 0.
     */
    public void showDefaultExitUI() {
        // Built on the stored game activity, so it needs init to have run. Because it is not
        // cancelable, the dialog closes only through one of its buttons.
        new AlertDialog.Builder(HuoUnionSDK.getInstance().getContext())
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HuoUnionAppFetcher.onExistResult(1);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HuoUnionAppFetcher.onExistResult(0);
                    }
                })
                .show();
    }

    /**
     * Lifecycle callbacks do not cover this, so the game activity must forward it itself, as with
     * the three methods below.
     */
    public void onNewIntent(Intent intent) {
        if (listener() != null) {
            listener().onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (listener() != null) {
            listener().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener() != null) {
            listener().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onRestart() {
        if (listener() != null) {
            listener().onRestart();
        }
    }
}
