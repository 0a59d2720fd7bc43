/*
 * Runs the SDK's purchase flow. buyGoods loads the user's coupons and discount, has the caller's
 * listener show a pay dialog, then submits the chosen order; buyPlatformCoin submits a recharge
 * order directly, and both hand accepted orders to startThirdPay. That method opens an external
 * app or link, runs the Alipay SDK on a worker thread, or passes a web pay URL to the listener,
 * while channels 4 and 5 go instead to the exchange request in payByPanda. Results go to the
 * shared mSubscribeHandler field, and pending trade numbers are kept in fields so
 * finishThirdChannelPay can poll status, with isBuyPanda choosing the endpoint.
 */
package cn.valnonix.paysdk.servicedata.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.valnonix.paysdk.servicebase.bean.CouponBean;
import cn.valnonix.paysdk.servicebase.bean.PayResult;
import cn.valnonix.paysdk.servicebase.bean.SubscribeBean;
import cn.valnonix.paysdk.servicebase.constants.Code;
import cn.valnonix.paysdk.servicebase.listener.IListener;
import cn.valnonix.paysdk.servicebase.listener.OnResponseListener;
import cn.valnonix.paysdk.servicebase.tools.ChannelTools;
import cn.valnonix.paysdk.servicebase.tools.CommonTools;
import cn.valnonix.paysdk.servicebase.tools.LogUtil;
import cn.valnonix.paysdk.servicebase.tools.SpUtil;
import cn.valnonix.paysdk.servicebase.tools.Tools;
import cn.valnonix.paysdk.servicebase.tools.common.Tus;
import cn.valnonix.paysdk.servicebase.tools.common.VersionDataTools;
import cn.valnonix.paysdk.servicebase.view.activity.ToThirdActivity;
import cn.valnonix.paysdk.servicedata.IPayService;
import cn.valnonix.paysdk.servicedata.IRequestService;
import cn.valnonix.paysdk.servicedata.bean.SubscribePandaBean;
import cn.paysdk.core.common.OrderStatusCode;
import cn.paysdk.core.handler.ConfirmDialogCallback;
import cn.paysdk.core.handler.LoginHandler;
import cn.paysdk.core.handler.PayDialogCallback;
import cn.paysdk.core.handler.QueryOrderHnadler;
import cn.paysdk.core.handler.SubscribeHandler;
import cn.paysdk.core.handler.UserInfoHandler;

import com.alipay.sdk.app.PayTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase state lives in fields, so one instance follows one purchase at a time: each new
 * buyGoods or buyPlatformCoin call replaces the isBuyPanda flag, and the result handler once the
 * order reaches the dialog or startThirdPay.
 */
@SuppressLint("HandlerLeak")
public class IPayServiceImpl implements IPayService {


    /**
     * Owned by showProgress: the dialog returned by CommonTools.showLoading is stored here and
     * passed back on the next call, so a hide acts on the dialog the last show returned.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by setLoginHandler; loginCallback drops the login result while this is null.
     */
    private LoginHandler mLoginHandler;
    /**
     * Result receiver of the current purchase, set by buyGoods and again by startThirdPay; the
     * polling handler, payFinish and finishWXH5Callback all report to whichever handler was stored
     * last.
     */
    private SubscribeHandler mSubscribeHandler;
    /**
     * Trade number of an order handed to an external app; it is stored only after the launch
     * succeeds, and finishThirdChannelPay polls it once and then clears it.
     */
    private String mThirdWXPayOutTradeNo;
    /**
     * Trade number of the web payment started in startThirdPay, passed to the listener together
     * with the URL.
     */
    private String myOutTradeNo;

    @Override
    public void init(Context context) {
        // Both cached balances become empty strings here and hold that value until payFinish
        // stores the counts from a successful exchange.
        SpUtil.put("user_coin", "");
        SpUtil.put("user_app_coin", "");

    }


    /**
     * 完成第三方支付后查询订单状态，回调调用方的监听
     */
    @Override
    public void finishThirdChannelPay() {
        // A blank number means no external payment is pending, so a call without a prior launch,
        // or a repeated call, starts no query.
        if (!TextUtils.isEmpty(mThirdWXPayOutTradeNo)) {
            // Posting through getOrderStatusHandler runs the poll on that handler's thread rather
            // than the caller's; the number is cleared afterwards so the same order is not polled
            // twice.
            Message msg = getOrderStatusHandler.obtainMessage();
            msg.obj = mThirdWXPayOutTradeNo;
            getOrderStatusHandler.sendMessage(msg);
            mThirdWXPayOutTradeNo = "";
        }
    }

    /**
     * Count of status results seen in the current polling round; getOrderStatusHandler resets it
     * and queryOrderStatusAgain compares it against 10.
     */
    private int getOrderStatusIndex = 0;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created this object. It starts polling both after an external app returns and after an
     * Alipay SDK success; msg.obj must hold the trade number, and both senders put a String there.
     */
    Handler getOrderStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final String out_trade_no = msg.obj.toString();
            // The reset must precede the first query because the counter is shared across rounds;
            // the final status goes to the current mSubscribeHandler, which must be non-null by
            // then.
            getOrderStatusIndex = 0;// 重置
            queryOrderStatusAgain(out_trade_no, new QueryOrderHnadler() {
                @Override
                public void onResult(OrderStatusCode resultCode, String resultDesc) {
                    mSubscribeHandler.onResult(resultCode, resultDesc, out_trade_no);
                }
            });

        }
    };


    /**
     * 轮询查询订单状态，直到成功、失败或达到查询次数上限
     *
     * @param out_trade_no 本地订单号
     * @param handler      订单状态处理
     */
    public void queryOrderStatusAgain(final String out_trade_no, final QueryOrderHnadler handler) {
        // Each result either ends the round on SUCCESS or FAIL, or issues another query for the
        // same number; WAITTOPAY and ERR both count as still pending. Once the counter has reached
        // 10 on a pending result, that last status is delivered as it stands, so the caller can
        // receive WAITTOPAY or ERR as the final answer.
        queryOrderStatus(out_trade_no, new QueryOrderHnadler() {
            @Override
            public void onResult(OrderStatusCode resultCode, String resultDesc) {
                if (OrderStatusCode.SUCCESS.equals(resultCode) || OrderStatusCode.FAIL.equals(resultCode)) {
                    handler.onResult(resultCode, resultDesc);
                } else {
                    if (getOrderStatusIndex < 10) {
                        queryOrderStatusAgain(out_trade_no, handler);
                    } else {
                        handler.onResult(resultCode, resultDesc);
                    }
                }
                // The increment follows the re-query call, so the counter measures results
                // received, not requests sent.
                getOrderStatusIndex++;
            }
        });
    }

    /**
     * 购买商品
     *
     * @param context
     * @param app_trade_no        第三方订单号，自己的数据库唯一id
     * @param goods_name          商品名称
     * @param goods_info          商品说明
     * @param count               商品数量
     * @param sale_price          售价
     * @param onPayDialogListener 调用方回调监听（如显示盒子sdk支付框,显示盒子微信支付付款提示，显示启动盒子客户端方法等）
     * @param handler             返回支付结果
     */
    @Override
    public void buyGoods(final Context context, String app_trade_no, String goods_name, String goods_info, int count, float sale_price, final IListener.OnPayDialogListener onPayDialogListener, final SubscribeHandler handler) {

        // Stored before any check, so the dialog callbacks, which read the field rather than this
        // parameter, report to this caller.
        this.mSubscribeHandler = handler;
        // Makes later status polls use the orderStatus endpoint instead of rechargeStatus.
        isBuyPanda = false;

        final String appno = ChannelTools.getInstance().getAppNo();
        final SubscribeBean mSubscribeBean = new SubscribeBean();
        mSubscribeBean.setUser_id(SpUtil.get("user_id"));
        mSubscribeBean.setApp_no(appno);
        mSubscribeBean.setApp_trade_no(app_trade_no);
        mSubscribeBean.setGoods_name(goods_name);
        mSubscribeBean.setGoods_info(goods_info);
        mSubscribeBean.setCount(count);
        mSubscribeBean.setSale_price(sale_price);
        String game_account = SpUtil.get("game_account");
        mSubscribeBean.setGame_account(game_account);
        // A missing user id reports FAIL to the handler, while a missing game account below only
        // shows a toast and returns without calling the handler at all.
        if (TextUtils.isEmpty(mSubscribeBean.getUser_id())) {
            handler.onResult(OrderStatusCode.FAIL, "未登陆", null);
            return;
        }

        String gameAccount = SpUtil.get("game_account");
        if (TextUtils.isEmpty(gameAccount)) {
            Tus.s("请先选择账号");
            return;
        }

        // The progress dialog is shown only after both checks pass, and both response branches
        // hide it again.
        showProgress(context, true);
        IRequestService.getInstance().voucherListString(mSubscribeBean.getUser_id(), new OnResponseListener<String>() {

            @Override
            public void onSuccess(int code, String msg, String result) {
                showProgress(context, false);
                try {
                    List<CouponBean> coupons = new ArrayList<CouponBean>();
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.optJSONObject("data");
                    // A response without data or list_coupon makes these lookups return null, and
                    // the resulting exception is reported as FAIL by the outer catch.
                    JSONArray list_coupon = data.optJSONArray("list_coupon");
                    for (int i = 0; i < list_coupon.length(); i++) {
                        JSONObject vocherData = list_coupon.optJSONObject(i);
                        CouponBean mCouponBean = new CouponBean();
                        mCouponBean.setUser_id(vocherData.optString("user_id"));
                        mCouponBean.setUser_name(vocherData.optString("user_name"));
                        mCouponBean.setUser_coupon_no(vocherData.optString("user_coupon_no"));
                        mCouponBean.setAmount(vocherData.optInt("amount"));
                        mCouponBean.setCreate_time(vocherData.optString("create_time"));
                        mCouponBean.setUsed_status(vocherData.optBoolean("used_status"));
                        mCouponBean.setGame_name(vocherData.optString("game_name"));
                        mCouponBean.setName(vocherData.optString("name"));
                        mCouponBean.setCoupon_no(vocherData.optString("coupon_no"));
                        mCouponBean.setCoupon_type(vocherData.optInt("coupon_type"));
                        mCouponBean.setRecharge_limit(vocherData.optLong("recharge_limit"));
                        mCouponBean.setPrice(vocherData.optLong("price"));
                        mCouponBean.setCount(vocherData.optInt("count"));
                        mCouponBean.setRemain(vocherData.optInt("remain"));
                        mCouponBean.setBinding(vocherData.optBoolean("binding"));
                        mCouponBean.setGroup_no(vocherData.optString("group_no"));
                        mCouponBean.setExclusive(vocherData.optBoolean("exclusive"));
                        mCouponBean.setUser_apply_count(vocherData.optInt("user_apply_count"));
                        mCouponBean.setTime_limit(vocherData.optBoolean("time_limit"));
                        mCouponBean.setTerm(vocherData.optInt("term"));
                        mCouponBean.setUse_rage(vocherData.optString("use_rage"));
                        // Keeps only coupons whose recharge limit the sale price reaches: with a
                        // sale price of 30, a coupon limited at 50 is skipped and one limited at
                        // 30 or 0 is kept.
                        if (!(mSubscribeBean.getSale_price() >= mCouponBean.getRecharge_limit())) {
                            continue;
                        }
                        coupons.add(mCouponBean);
                    }

                    // 游戏商品折扣率，解析失败时不打折
                    float game_discount = 1f;
                    try {
                        // A missing key or non-numeric text makes parseFloat throw, which the
                        // empty catch absorbs, leaving the default of 1.
                        String strDiscount = data.optString("game_discount");
                        game_discount = Float.parseFloat(strDiscount);
                    } catch (Exception e) {

                    }

                    showPayDialog(context, mSubscribeBean, coupons, game_discount, onPayDialogListener, mSubscribeHandler);

                } catch (Exception e) {
                    // Parse failures are reported as FAIL here, while a network failure below is
                    // reported as ERR.
                    handler.onResult(OrderStatusCode.FAIL, "支付错误 e=" + e.toString(), null);
                }
            }

            @Override
            public void onFailure(int code, String msg, String result) {
                super.onFailure(code, msg, result);
                showProgress(context, false);
                handler.onResult(OrderStatusCode.ERR, "未知错误", null);
            }
        });
    }

    /**
     * Rounds the discount, then asks the listener to show the dialog. Each pay button writes the
     * chosen channel, and in the three-argument form the computed amount and coupon number,
     * re-reads the game account, and passes the order to subscribeTrue. When onPayDialogListener
     * is null, nothing is shown and the handler is never called.
     */
    private void showPayDialog(final Context context, final SubscribeBean mSubscribeBean, List<CouponBean> coupons, float game_discount, final IListener.OnPayDialogListener onPayDialogListener, final SubscribeHandler mSubscribeHandler) {


        // The pattern ".00" has no integer digit and rounds to two decimals, e.g. 0.8 gives ".80"
        // and 1 gives "1.00". Float.parseFloat reads both back, as 0.8 and 1.0, as the format
        // writes a decimal point whatever the device's locale.
        DecimalFormat decimalFormat = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
        game_discount = Float.parseFloat(decimalFormat.format(game_discount));//format 返回的是字符串

        if (onPayDialogListener != null)
            onPayDialogListener.showBoxPayDialog(mSubscribeBean, coupons, game_discount, new PayDialogCallback() {
                @Override
                public void payButtonCallback(int channel) {

                    // The one-argument form leaves cal_amount and user_coupon_no untouched in the
                    // bean.
                    mSubscribeBean.setPay_channel(channel);
                    String game_account = SpUtil.get("game_account");
                    mSubscribeBean.setGame_account(game_account);

                    // The result goes to the field, so it reaches the handler stored by the latest
                    // purchase call.
                    subscribeTrue(context, mSubscribeBean, onPayDialogListener, IPayServiceImpl.this.mSubscribeHandler);
                }

                @Override
                public void payButtonCallback(int channel, float cal_amount, String user_coupon_no) {
                    mSubscribeBean.setPay_channel(channel);
                    mSubscribeBean.setCal_amount(cal_amount);
                    mSubscribeBean.setUser_coupon_no(user_coupon_no);

                    String game_account = SpUtil.get("game_account");
                    mSubscribeBean.setGame_account(game_account);

                    subscribeTrue(context, mSubscribeBean, onPayDialogListener, IPayServiceImpl.this.mSubscribeHandler);
                }

                @Override
                public void cancelButtonCallback() {
                    // Cancel reports FAIL with no trade number, since no order has been created
                    // yet.
                    mSubscribeHandler.onResult(OrderStatusCode.FAIL, "取消支付", null);
                }
            });
    }

    private void showProgress(Context context, boolean isShow) {
        CommonTools commonTools = CommonTools.getInstance();
        progressDialog = commonTools.showLoading(context, progressDialog, isShow, "加载中，请稍等...");
    }

    @Override
    public void getUser(Context context, final UserInfoHandler handler) {

    }

    @Override
    public void setLoginHandler(LoginHandler handler) {
        mLoginHandler = handler;
    }

    /**
     * 登录回调
     */
    @Override
    public void loginCallback(String resultDesc, String userid) {
        if (mLoginHandler != null) {
            // Only a description equal to the name of Code.CANCEL counts as a cancel; any other
            // text is passed to onResultSuccess together with the user id.
            if (Code.CANCEL.name().equals(resultDesc)) {
                mLoginHandler.onResultFail("取消登录", null);
            } else {
                mLoginHandler.onResultSuccess(resultDesc, userid);
            }
        }
    }


    /**
     * H5微信支付跳转回调
     */
    @Override
    public void finishWXH5Callback(String data) {
        // Only a payload with resultCode 100 and a registered handler reaches the status mapping
        // and returns early; a null payload, any other code or a JSON error falls through to the
        // ERR report at the end.
        if (data != null) {
            try {
                JSONObject jo = new JSONObject(data);
                if (jo.getInt("resultCode") == 100) {
                    JSONObject dataJo = jo.getJSONObject("data");
                    final String out_trade_no = dataJo.getString("out_trade_no");
                    String order_status = dataJo.getString("order_status");

                    if (mSubscribeHandler != null) {
                        // Unlike queryOrderStatus there is no separate 失败 case: any status
                        // containing neither 成功 nor 未支付 is reported as FAIL, with the trade number
                        // attached.
                        if (order_status.contains("成功")) {
                            mSubscribeHandler.onResult(OrderStatusCode.SUCCESS, order_status, out_trade_no);
                        } else if (order_status.contains("未支付")) {
                            mSubscribeHandler.onResult(OrderStatusCode.WAITTOPAY, order_status, out_trade_no);
                        } else {
                            mSubscribeHandler.onResult(OrderStatusCode.FAIL, order_status, out_trade_no);
                        }
                        return;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (mSubscribeHandler != null) {
            mSubscribeHandler.onResult(OrderStatusCode.ERR, "系统错误，请稍后再试", null);
        }
    }

    /**
     * 确认订单
     */
    private void subscribeTrue(final Context context, final SubscribeBean mSubscribeBean, final IListener.OnPayDialogListener onPayDialogListener, final SubscribeHandler mSubscribeHandler) {
        // Channels 4 and 5 skip the subscribe request: after the listener's confirm dialog,
        // payByPanda sends the order and payFinish reports it. This needs a non-null listener,
        // which the path through showPayDialog ensures.
        if (mSubscribeBean.getPay_channel() == 4 || mSubscribeBean.getPay_channel() == 5) {
            onPayDialogListener.confirmDialog(mSubscribeBean.getCal_amount(), mSubscribeBean.getPay_channel(), new ConfirmDialogCallback() {
                @Override
                public void confirm() {
                    showProgress(context, true);
                    payByPanda(context, mSubscribeBean);
                }

                @Override
                public void cancel() {
                    mSubscribeHandler.onResult(OrderStatusCode.FAIL, "取消支付", null);
                }
            });
        } else {
            // Any other channel first creates the order from the form string; only resultCode 100
            // leads on to startThirdPay, and any other code reports the server's resultDesc as
            // ERR.
            IRequestService.getInstance().subscribe(mSubscribeBean.toFormString(), new OnResponseListener<String>() {
                @Override
                public void onSuccess(int code, String msg, String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getInt("resultCode") == 100) {
                            JSONObject data = jo.getJSONObject("data");
                            startThirdPay(context, data, mSubscribeHandler, onPayDialogListener);
                        } else {
                            mSubscribeHandler.onResult(OrderStatusCode.ERR, jo.getString("resultDesc"), null);
                        }
                    } catch (Exception e) {
                        mSubscribeHandler.onResult(OrderStatusCode.ERR, "系统错误:" + e.toString(), null);
                    }

                }

                @Override
                public void onFailure(int code, String msg, String response) {
                    mSubscribeHandler.onResult(OrderStatusCode.ERR, "网络错误：" + msg, null);
                }
            });
        }

    }

    private void payByPanda(final Context context, SubscribeBean mSubscribeBean) {
        // Sends the signed form of the bean, unlike subscribe; both outcomes go to payFinish,
        // which also hides the progress dialog shown in confirm.
        IRequestService.getInstance().exchange(mSubscribeBean.toFormStringWithSign(), new OnResponseListener<String>() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                LogUtil.e("tommy", "onSuccess response=" + response);
                payFinish(context, true, response);
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                LogUtil.e("tommy", "onFailure errMsg=" + msg);
                payFinish(context, false, msg);
            }
        });
    }

    /**
     * Hides progress first so every outcome closes the dialog. On resultCode 100 it caches
     * coin_count and app_coin_count, where optInt turns a missing field into "0", and reports
     * SUCCESS with the trade number; other codes report FAIL, parse errors ERR, and network
     * failures ERR with the message. Each report is skipped when no handler is stored.
     */
    private void payFinish(Context context, boolean isPaySuccess, String response) {
        showProgress(context, false);
        if (isPaySuccess) {
            try {
                JSONObject jo = new JSONObject(response);
                if (jo.getInt("resultCode") == 100) {
                    final String out_trade_no = jo.getJSONObject("data").getString("out_trade_no");
                    SpUtil.put("user_coin", String.valueOf(jo.getJSONObject("data").optInt("coin_count")));
                    SpUtil.put("user_app_coin", String.valueOf(jo.getJSONObject("data").optInt("app_coin_count")));
                    if (mSubscribeHandler != null) {
                        mSubscribeHandler.onResult(OrderStatusCode.SUCCESS, jo.getString("resultDesc"), out_trade_no);
                    }
                } else {
                    if (mSubscribeHandler != null) {
                        mSubscribeHandler.onResult(OrderStatusCode.FAIL, jo.getString("resultDesc"), null);
                    }
                }
            } catch (Exception e) {
                if (mSubscribeHandler != null) {
                    mSubscribeHandler.onResult(OrderStatusCode.ERR, "系统错误:" + e.toString(), null);
                }
            }
        } else {
            if (mSubscribeHandler != null) {
                mSubscribeHandler.onResult(OrderStatusCode.ERR, "网络错误：" + response, null);
            }
        }

    }

    /**
     * 启动第三方支付
     *
     * @param context             上下文
     * @param data                订单信息
     * @param handler             本地订单状态处理
     * @param onPayDialogListener 第三方订单状态监听
     */
    private void startThirdPay(final Context context, final JSONObject data, final SubscribeHandler handler, final IListener.OnPayDialogListener onPayDialogListener) {
        // Storing the handler here makes it the receiver for this order's later polling and web
        // callbacks, including coin recharges, whose path sets the field nowhere else.
        this.mSubscribeHandler = handler;
        int myPayType = data.optInt("pay_channel");
        // A missing is_third_pay selects the in-app branches below, and a missing pay_channel
        // reads as 0 through optInt.
        boolean is_third_pay = data.optBoolean("is_third_pay", false);
        final String orderInfo = data.optString("sign");
        final String out_trade_no = data.optString("out_trade_no");
        try {
            if (is_third_pay) {
                if (myPayType == 0) {
                    // The pay_info link is appended as given to the fixed prefix and opened with
                    // ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets it start from a non-Activity
                    // context.
                    String topic = "alipays://platformapi/startapp?saId=10000007&qrcode=";
                    String qrcodeUrl = data.optString("pay_info");//二维码跳转链接
                    String jumpUrl = topic + qrcodeUrl;
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri contentUrl = Uri.parse(jumpUrl);
                    intent.setData(contentUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // In portrait the intent is started directly; in landscape the target app's
                    // presence is checked first and the link is handed to ToThirdActivity to open.
                    // Either way the trade number is stored only after success, for
                    // finishThirdChannelPay to poll.
                    boolean isPortrait = CommonTools.getInstance().isPortrait(context);//是否竖屏
                    if (isPortrait) {
                        if (!Tools.startOuterIntent(context, intent)) {//未安装支付宝
                            handler.onResult(OrderStatusCode.FAIL, "未安装支付宝，请选择其他方式支付", null);
                            return;
                        }
                        mThirdWXPayOutTradeNo = data.optString("out_trade_no");
                    } else {
                        if (!Tools.isHasThirdApp(context, intent)) {
                            handler.onResult(OrderStatusCode.FAIL, "未安装支付宝，请选择其他方式支付", null);
                            return;
                        }
                        Intent intentToThirdApp = new Intent(context, ToThirdActivity.class);
                        intentToThirdApp.putExtra("url", jumpUrl);
                        context.startActivity(intentToThirdApp);
                        mThirdWXPayOutTradeNo = data.optString("out_trade_no");
                    }


                } else if (myPayType == 3) {

                    // 启动盒子客户端
                    String packageName = Tools.getPackageName(context);

                    String schemePayType = VersionDataTools.getSchemePayType();

                    // The three %s slots take out_trade_no, total_amount and this app's package
                    // name in that order; for example trade number T1, amount 6 and package p give
                    // jump_type=payment&out_trade_no=T1&amount=6&package_name=p.
                    String deepLink = "scheme://" + schemePayType + "?jump_type=payment&out_trade_no=%s&amount=%s&package_name=%s";

                    Uri uri = Uri.parse(String.format(deepLink, data.optString("out_trade_no"), data.optString("total_amount"), packageName));


                    LogUtil.e("tommy_aa", "uri=" + uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If no app handles the link, the listener is asked to offer a client download
                    // and no trade number is stored, so finishThirdChannelPay will not poll this
                    // order.
                    if (!Tools.startOuterIntent(context, intent)) {

                        if (onPayDialogListener != null) {
                            onPayDialogListener.downloadGameBoxClient(context, out_trade_no);
                        }

                    } else {

                        mThirdWXPayOutTradeNo = data.optString("out_trade_no");
                    }

                }

            } else {
                if (myPayType == 0) {
                    // Runs on a new thread so the calling thread is not held while payV2 waits for
                    // the outcome; context must be an Activity for the cast. A failure is reported
                    // from that worker thread, while success goes through finishPay to the polling
                    // handler's thread.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask((Activity) context);
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            PayResult payResult = new PayResult(result);
                            String resultStatus = payResult.getResultStatus();

                            // 判断resultStatus 为9000则代表支付成功
                            if (TextUtils.equals(resultStatus, "9000")) {
                                // Even status 9000 is not reported directly: the server is polled
                                // to confirm, while every other status is reported as FAIL without
                                // polling.
                                finishPay(out_trade_no);
                            } else {
                                handler.onResult(OrderStatusCode.FAIL, "支付失败", out_trade_no);
                            }


                        }
                    };

                    // 启动支付宝支付任务
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } else if (myPayType == 2) {

                } else if (myPayType == 3) {

                    // Here sign is read as a JSON object holding mweb_url, unlike the string read
                    // into orderInfo above; a missing key throws and ends in the catch below as
                    // ERR.
                    myOutTradeNo = data.getString("out_trade_no");
                    JSONObject json = data.getJSONObject("sign");
                    if (json != null) {
                        String url = json.getString("mweb_url");

                        if (onPayDialogListener != null) {
                            onPayDialogListener.startWXH5Pay(context, url, myOutTradeNo);
                        }
                    } else {
                        handler.onResult(OrderStatusCode.ERR, "微信签名数据错误，请稍后再试", out_trade_no);
                    }

                }
            }
        } catch (Exception e) {
            // JSON errors from the getString and getJSONObject reads land here and report ERR with
            // the trade number; exceptions inside the Alipay thread are outside this block.
            handler.onResult(OrderStatusCode.ERR, "系统错误：" + e.toString(), out_trade_no);
            return;
        }
    }

    /**
     * Same hand-off as finishThirdChannelPay, without clearing any stored number, since the Alipay
     * path never stores one.
     */
    private void finishPay(String out_trade_no) {
        Message msg = getOrderStatusHandler.obtainMessage();
        msg.obj = out_trade_no;
        getOrderStatusHandler.sendMessage(msg);
    }

    /**
     * 查询订单状态
     */
    @Override
    public void queryOrderStatus(String out_trade_no, final QueryOrderHnadler handler) {
        // Builds the query as out_trade_no=<number>, with the number appended exactly as given.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("out_trade_no");
        stringBuffer.append("=");
        stringBuffer.append(out_trade_no);

        // isBuyPanda selects the status endpoint: rechargeStatus when true, orderStatus otherwise.
        // buyPlatformCoin sets it to true and buyGoods to false.
        if (isBuyPanda) {
            IRequestService.getInstance().rechargeStatus(stringBuffer, new OnResponseListener<String>() {
                @Override
                public void onSuccess(int code, String msg, String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getInt("resultCode") == 100) {
                            JSONObject dataJo = jo.getJSONObject("data");
                            String order_status = dataJo.getString("order_status");

                            // Statuses are matched by substring in this order, so text containing
                            // 成功 is SUCCESS even if it also contains another marker; unrecognized
                            // text is ERR, which queryOrderStatusAgain treats as still pending.
                            if (order_status.contains("成功")) {
                                handler.onResult(OrderStatusCode.SUCCESS, order_status);
                            } else if (order_status.contains("未支付")) {
                                handler.onResult(OrderStatusCode.WAITTOPAY, order_status);
                            } else if (order_status.contains("失败")) {
                                handler.onResult(OrderStatusCode.FAIL, order_status);
                            } else {
                                handler.onResult(OrderStatusCode.ERR, order_status);
                            }

                        } else {
                            handler.onResult(OrderStatusCode.ERR, jo.getString("resultDesc"));
                        }
                    } catch (Exception e) {
                        handler.onResult(OrderStatusCode.ERR, "系统错误：" + e.toString());
                    }

                }

                @Override
                public void onFailure(int code, String msg, String response) {
                    handler.onResult(OrderStatusCode.ERR, "网络错误：" + msg);
                }
            });
        } else {

            // Same status mapping as the recharge branch, sent to the order endpoint.
            IRequestService.getInstance().orderStatus(stringBuffer, new OnResponseListener<String>() {
                @Override
                public void onSuccess(int code, String msg, String response) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getInt("resultCode") == 100) {
                            JSONObject dataJo = jo.getJSONObject("data");
                            String order_status = dataJo.getString("order_status");

                            if (order_status.contains("成功")) {
                                handler.onResult(OrderStatusCode.SUCCESS, order_status);
                            } else if (order_status.contains("未支付")) {
                                handler.onResult(OrderStatusCode.WAITTOPAY, order_status);
                            } else if (order_status.contains("失败")) {
                                handler.onResult(OrderStatusCode.FAIL, order_status);
                            } else {
                                handler.onResult(OrderStatusCode.ERR, order_status);
                            }
                        } else {
                            handler.onResult(OrderStatusCode.ERR, jo.getString("resultDesc"));
                        }
                    } catch (Exception e) {
                        handler.onResult(OrderStatusCode.ERR, "系统错误：" + e.toString());
                    }

                }

                @Override
                public void onFailure(int code, String msg, String response) {
                    handler.onResult(OrderStatusCode.ERR, "网络错误：" + msg);
                }
            });
        }

    }

    /**
     * Holds only the most recent purchase call's value, so a poll that runs after another purchase
     * has started uses that purchase's endpoint.
     */
    private boolean isBuyPanda = false;

    /**
     * 购买平台币
     *
     * @param context             调用方上下文
     * @param payType             支付方式
     * @param price               购买金额
     * @param onPayDialogListener 支付宝等第三方监听
     * @param handler             回调
     */
    @Override
    public void buyPlatformCoin(final Context context, int payType, int price, final IListener.OnPayDialogListener onPayDialogListener, final SubscribeHandler handler) {
        // Set before the order request so that polls for this recharge query rechargeStatus.
        isBuyPanda = true;
        final String appno = ChannelTools.getInstance().getAppNo();
        final SubscribePandaBean mSubscribePandaBean = new SubscribePandaBean();
        mSubscribePandaBean.setUser_id(SpUtil.get("user_id"));
        mSubscribePandaBean.setApp_no(appno);
        // count is ten times price while cal_amount is the price itself: a price of 6 gives count
        // 60 and cal_amount 6.
        mSubscribePandaBean.setCount(price * 10);
        mSubscribePandaBean.setCal_amount(price);
        mSubscribePandaBean.setPay_channel(payType);

        // Unlike buyGoods there is no login check, coupon lookup or dialog; the channel comes from
        // payType and the order goes straight to rechargeOrder.
        rechargeOrder(context, mSubscribePandaBean, onPayDialogListener, handler);

    }

    private void rechargeOrder(final Context context, SubscribePandaBean mSubscribePandaBean, final IListener.OnPayDialogListener onPayDialogListener, final SubscribeHandler mSubscribeHandler) {

        // Mirrors the subscribe branch of subscribeTrue: resultCode 100 leads to startThirdPay,
        // which stores this handler for later callbacks; other codes, parse errors and network
        // failures report ERR with no trade number.
        IRequestService.getInstance().rechargeOrder(mSubscribePandaBean.toFormString(), new OnResponseListener<String>() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getInt("resultCode") == 100) {
                        JSONObject data = jo.getJSONObject("data");
                        startThirdPay(context, data, mSubscribeHandler, onPayDialogListener);
                    } else {
                        mSubscribeHandler.onResult(OrderStatusCode.ERR, jo.getString("resultDesc"), null);
                    }
                } catch (Exception e) {
                    mSubscribeHandler.onResult(OrderStatusCode.ERR, "系统错误:" + e.toString(), null);
                }
            }

            @Override
            public void onFailure(int code, String msg, String response) {
                mSubscribeHandler.onResult(OrderStatusCode.ERR, "网络错误：" + msg, null);
            }
        });
    }
}
