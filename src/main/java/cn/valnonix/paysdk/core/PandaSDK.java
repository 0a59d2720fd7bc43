/*
 * Binds a game's activity to the pay SDK. The constructor initializes the pay config, the SDK
 * preferences and the pay service, and these must be in place before any other call. Purchases go
 * from CallPayItem to the pay service, which calls back into payDialogListener for the channel
 * dialog, the coin confirmation, the client download prompt and H5 pay. Login leaves the game for
 * the box client and comes back through onNewIntent. An H5 payment comes back through onResume,
 * which queries its order once and then forgets it.
 */
package cn.valnonix.paysdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.paysdk.core.handler.ConfirmDialogCallback;
import cn.paysdk.core.handler.ExitHandler;
import cn.paysdk.core.handler.LoginHandler;
import cn.paysdk.core.handler.PayDialogCallback;
import cn.paysdk.core.handler.SubmitGameRoleDataHandler;
import cn.paysdk.core.handler.SubscribeHandler;
import cn.paysdk.core.handler.SwitchAccountHandler;
import cn.valnonix.paysdk.servicebase.bean.CouponBean;
import cn.valnonix.paysdk.servicebase.bean.SubscribeBean;
import cn.valnonix.paysdk.servicebase.constants.Code;
import cn.valnonix.paysdk.servicebase.listener.IListener;
import cn.valnonix.paysdk.servicebase.listener.OnResponseListener;
import cn.valnonix.paysdk.servicebase.tools.ChannelTools;
import cn.valnonix.paysdk.servicebase.tools.SpUtil;
import cn.valnonix.paysdk.servicebase.tools.Tools;
import cn.valnonix.paysdk.servicebase.tools.common.JsonUtils;
import cn.valnonix.paysdk.servicebase.tools.common.VersionDataTools;
import cn.valnonix.paysdk.servicedata.IPayService;
import cn.valnonix.paysdk.servicedata.IRequestService;
import cn.valnonix.paysdk.servicedata.impl.IPayServiceImpl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pay SDK's entry for a game. Login and the account center go through the game box client,
 * opened by its deep link. The login link names the activity that opened it (package_name and
 * class_name); the box answers by starting that activity with jump_type "login", resultDesc,
 * user_id and game_account extras. Payments go through IPayServiceImpl with the pay screens below.
 */
public class PandaSDK {
    private static final String TAG = "PandaSDK";
    private static final String SDK_VERSION = "1.0.0";
    /**
     * One pay service per PandaSDK; it keeps the login handler set by CallLogin until
     * loginCallback answers it.
     */
    private final IPayService payService = new IPayServiceImpl();
    /**
     * Set once in the constructor and told of logout by CallLogout.
     */
    private final SwitchAccountHandler switchAccountHandler;
    /**
     * Window for the channel and confirm dialogs. The constructor, onCreate, CallLogin and
     * CallPayItem replace it, so these dialogs show over the activity from the latest such call.
     */
    private Activity activity;
    /**
     * Reused across CallShowCenter calls on the same activity and rebuilt for a different one.
     */
    private Button floatButton;
    /**
     * The order of an H5 payment under way; its status is asked when the game comes back.
     */
    private String h5OutTradeNo;

    /**
     * Passed to the pay service with each purchase. showBoxPayDialog and confirmDialog build on
     * the activity field, while downloadGameBoxClient and startWXH5Pay use the context they are
     * given.
     */
    private final IListener.OnPayDialogListener payDialogListener = new IListener.OnPayDialogListener() {
        /**
         * Offers the pay channels for the price after the game discount and the first coupon.
         */
        @Override
        public void showBoxPayDialog(SubscribeBean subscribeBean, List<CouponBean> coupons, float gameDiscount, final PayDialogCallback callback) {
            // Only the first voucher in the list is applied, and an empty list means no voucher.
            // The list itself must not be null.
            final CouponBean coupon = coupons.isEmpty() ? null : coupons.get(0);
            // Example: a sale price of 10, a discount of 0.8 and a voucher of 3 give 10 * 0.8 - 3
            // = 5.
            float amount = subscribeBean.getSale_price() * gameDiscount - (coupon == null ? 0 : coupon.getAmount());
            // Rounds to cents and floors at zero. For example, 5.456 becomes 545.6, rounds to 546
            // and ends as 5.46. A voucher larger than the discounted price gives 0 instead of a
            // negative amount.
            final float calAmount = Math.max(0, Math.round(amount * 100) / 100f);
            // The title lists the goods name, the price, the discount, the voucher when there is
            // one, and the amount to pay.
            String title = subscribeBean.getGoods_name() + "\n价格：" + subscribeBean.getSale_price() + "\n折扣：" + gameDiscount
                    + (coupon == null ? "" : "\n代金券：" + coupon.getName() + " -" + coupon.getAmount())
                    + "\n实付：" + calAmount;
            // Channel codes by item position: the four items map to 0, 3, 4 and 5 in order, so
            // picking the third item sends 4. This array and the item labels must keep the same
            // length and order.
            final int[] channels = {0, 3, 4, 5};
            // Not cancelable, so the callback hears a channel choice or a cancel rather than a
            // silent dismissal.
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setCancelable(false)
                    .setItems(new String[]{"支付宝", "微信", "平台币", "游戏币"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the rounded amount shown in the title, and the voucher number
                            // or an empty string when no voucher was applied.
                            callback.payButtonCallback(channels[which], calAmount, coupon == null ? "" : coupon.getUser_coupon_no());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.cancelButtonCallback();
                        }
                    })
                    .show();
        }

        @Override
        public void confirmDialog(float calAmount, int payChannel, final ConfirmDialogCallback callback) {
            // Channel 4 is named platform coin in the message; any other channel is named game
            // coin.
            new AlertDialog.Builder(activity)
                    .setMessage("确认使用" + (payChannel == 4 ? "平台币" : "游戏币") + "支付 " + calAmount + " 元？")
                    .setCancelable(false)
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.confirm();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.cancel();
                        }
                    })
                    .show();
        }

        @Override
        public void downloadGameBoxClient(final Context context, String outTradeNo) {
            // Uses the context passed in, which from openBox is the calling activity; cancel only
            // closes the dialog.
            new AlertDialog.Builder(context)
                    .setMessage("未安装游戏盒子客户端，是否前往下载？")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the pay config's box_download_url with a view intent.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ChannelTools.getInstance().getConfig().optString("box_download_url")));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

        @Override
        public void startWXH5Pay(Context context, String url, String outTradeNo) {
            // Kept before leaving for the browser so that onResume can ask the server about this
            // order on return.
            h5OutTradeNo = outTradeNo;
            // Leaves the game for whichever app handles the H5 pay url.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    };

    /**
     * Must run before CallLogout, SubmitGameRoleData or onNewIntent, because SpUtil reads and
     * writes its preferences without a null check.
     */
    public PandaSDK(Activity activity, SwitchAccountHandler switchAccountHandler) {
        this.activity = activity;
        this.switchAccountHandler = switchAccountHandler;
        // Loads paysdk_config.json; the server, app_no, scheme host and download url read later
        // all come from it.
        ChannelTools.getInstance().init(activity);
        SpUtil.init(activity);
        payService.init(activity);
    }

    /**
     * Opens the game box client at jump_type; without the client, offers its download.
     */
    private void openBox(Activity activity, String jumpType) {
        Uri uri = Uri.parse("scheme://" + VersionDataTools.getSchemePayType() + "?jump_type=" + jumpType
                + "&package_name=" + Tools.getPackageName(activity)
                + ("login".equals(jumpType) ? "&class_name=" + activity.getClass().getName() : ""));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the box open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startOuterIntent returns false when no installed app resolves the link, and this is
        // taken to mean the box client is missing.
        if (!Tools.startOuterIntent(activity, intent)) {
            // No order exists at this point, so the order number passed is null.
            payDialogListener.downloadGameBoxClient(activity, null);
        }
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Only swaps the activity that later dialogs use; nothing is initialized again.
     */
    public void onCreate(Activity activity) {
        this.activity = activity;
        Log.d(TAG, "onCreate");
    }

    /**
     * The handler is set before the box opens, so it is in place when onNewIntent hands over the
     * answer through loginCallback.
     */
    public void CallLogin(Activity activity, LoginHandler handler) {
        this.activity = activity;
        payService.setLoginHandler(handler);
        openBox(activity, "login");
    }

    /**
     * Writes empty strings, the same value SpUtil.get returns for a missing key, then tells the
     * game. Neither the server nor the box is contacted.
     */
    public void CallLogout(Activity activity) {
        SpUtil.put("user_id", "");
        SpUtil.put("game_account", "");
        switchAccountHandler.logout();
    }

    /**
     * Shows the account-center float button, which opens the box's account center.
     */
    public void CallShowCenter(final Activity activity) {
        // Rebuilt when there is none or it belongs to another activity; the earlier button is not
        // removed from its own window.
        if (floatButton == null || floatButton.getContext() != activity) {
            floatButton = new Button(activity);
            floatButton.setText("账号");
            floatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the center on the activity given to CallShowCenter, not on the
                    // activity field.
                    openBox(activity, "center");
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(floatButton,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        // Runs on every call, including when the existing button is reused.
        floatButton.setVisibility(View.VISIBLE);
    }

    /**
     * The order, payDialogListener and handler all pass to the pay service, which drives the
     * dialogs on this activity.
     */
    public void CallPayItem(Activity activity, String app_trade_no, String goods_name, String goods_info, int count, float sale_price, SubscribeHandler handler) {
        this.activity = activity;
        payService.buyGoods(activity, app_trade_no, goods_name, goods_info, count, sale_price, payDialogListener, handler);
    }

    /**
     * Asks to leave the game: exit reports success, cancel reports fail.
     */
    public void CallExitGame(Activity activity, final ExitHandler handler) {
        // Not cancelable, so the handler always hears success or fail once a button is pressed.
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.success();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.fail();
                    }
                })
                .show();
    }

    /**
     * Sends the role to the pay server.
     */
    public void SubmitGameRoleData(String serverId, String serverName, String roleId, String roleName, String roleLevel, long createTime, long levelUpTime, int type, final SubmitGameRoleDataHandler handler) {
        // LinkedHashMap keeps the fields in this order. user_id is the one saved at login, or
        // empty when none is saved.
        Map<String, Object> form = new LinkedHashMap<String, Object>();
        form.put("user_id", SpUtil.get("user_id"));
        form.put("app_no", ChannelTools.getInstance().getAppNo());
        form.put("server_id", serverId);
        form.put("server_name", serverName);
        form.put("role_id", roleId);
        form.put("role_name", roleName);
        form.put("role_level", roleLevel);
        form.put("create_time", createTime);
        form.put("levelup_time", levelUpTime);
        form.put("type", type);
        // Tools.toForm leaves out null values, so a null string argument drops that field from the
        // form.
        IRequestService.getInstance().submitRole(Tools.toForm(form), new OnResponseListener<String>() {
            @Override
            public void onSuccess(int code, String msg, String result) {
                // Success needs resultCode 100 in the body, so a 2xx answer with any other code
                // still reports fail.
                if (JsonUtils.optInt(result, "resultCode") == 100) {
                    handler.onResultSuccess();
                } else {
                    handler.onResultFail();
                }
            }

            @Override
            public void onFailure(int code, String msg, String result) {
                // Keeps the default failure log before telling the handler.
                super.onFailure(code, msg, result);
                handler.onResultFail();
            }
        });
    }

    /**
     * Only logs; nothing is read from activity results.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + "," + resultCode);
    }

    public void onBackPressed(Activity activity) {
        Log.d(TAG, "onBackPressed");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    /**
     * The game box client's login answer: keeps the account and hands the answer to the service.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
        // Intents without a jump_type of login, or a null intent, are ignored.
        if (intent == null || !"login".equals(intent.getStringExtra("jump_type"))) {
            return;
        }
        String resultDesc = intent.getStringExtra("resultDesc");
        String userId = intent.getStringExtra("user_id");
        // A cancelled login keeps the account saved earlier; any other answer overwrites it with
        // the intent's extras.
        if (!Code.CANCEL.name().equals(resultDesc)) {
            SpUtil.put("user_id", userId);
            SpUtil.put("game_account", intent.getStringExtra("game_account"));
        }
        // The service hears every login answer, cancelled or not, together with the raw user id.
        payService.loginCallback(resultDesc, userId);
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    /**
     * The game is back: a third-party app payment or an H5 payment under way is asked for its
     * order status.
     */
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        // Called on every resume, whether or not a payment was started.
        payService.finishThirdChannelPay();
        if (h5OutTradeNo != null) {
            // Example: order T1 gives the form out_trade_no=T1; the number is not URL-encoded.
            StringBuffer form = new StringBuffer("out_trade_no=").append(h5OutTradeNo);
            // Cleared before the request goes out, so another resume while it is in flight does
            // not query the same order again.
            h5OutTradeNo = null;
            IRequestService.getInstance().orderStatus(form, new OnResponseListener<String>() {
                @Override
                public void onSuccess(int code, String msg, String result) {
                    // The raw body goes to the service; a failed request passes null instead.
                    payService.finishWXH5Callback(result);
                }

                @Override
                public void onFailure(int code, String msg, String result) {
                    super.onFailure(code, msg, result);
                    payService.finishWXH5Callback(null);
                }
            });
        }
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }
}
