/*
 * Boundary between PandaSDK and the payment logic. PandaSDK calls init from its constructor,
 * setLoginHandler before opening the box login, and loginCallback when the box answers. It calls
 * finishThirdChannelPay on every resume. After an H5 payment it calls finishWXH5Callback with the
 * order-status body, or with null when that request failed. buyGoods receives each purchase
 * together with the dialog listener and the result handler.
 */
package cn.valnonix.paysdk.servicedata;

import android.content.Context;

import cn.paysdk.core.handler.LoginHandler;
import cn.paysdk.core.handler.QueryOrderHnadler;
import cn.paysdk.core.handler.SubscribeHandler;
import cn.paysdk.core.handler.UserInfoHandler;
import cn.valnonix.paysdk.servicebase.listener.IListener;

/**
 * The pay SDK's service: orders, payments and the game box client's login answer.
 */
public interface IPayService {
    void init(Context context);

    void finishThirdChannelPay();

    void buyGoods(Context context, String app_trade_no, String goods_name, String goods_info, int count, float sale_price, IListener.OnPayDialogListener onPayDialogListener, SubscribeHandler handler);

    void getUser(Context context, UserInfoHandler handler);

    /**
     * The handler that loginCallback answers.
     */
    void setLoginHandler(LoginHandler handler);

    void loginCallback(String resultDesc, String userid);

    void finishWXH5Callback(String data);

    void queryOrderStatus(String out_trade_no, QueryOrderHnadler handler);

    void buyPlatformCoin(Context context, int payType, int price, IListener.OnPayDialogListener onPayDialogListener, SubscribeHandler handler);
}
