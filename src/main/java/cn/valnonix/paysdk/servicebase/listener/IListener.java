/*
 * Groups the callbacks that IPayService.buyGoods and buyPlatformCoin receive to drive the caller's
 * screens: channel choice with vouchers and discount, coin confirmation, a prompt when the box
 * client is missing, and handing an H5 pay url to a browser.
 */
package cn.valnonix.paysdk.servicebase.listener;

import android.content.Context;

import cn.paysdk.core.handler.ConfirmDialogCallback;
import cn.paysdk.core.handler.PayDialogCallback;
import cn.valnonix.paysdk.servicebase.bean.CouponBean;
import cn.valnonix.paysdk.servicebase.bean.SubscribeBean;

import java.util.List;

public interface IListener {
    /**
     * The caller's pay screens.
     */
    interface OnPayDialogListener {
        void showBoxPayDialog(SubscribeBean subscribeBean, List<CouponBean> coupons, float gameDiscount, PayDialogCallback callback);

        void confirmDialog(float calAmount, int payChannel, ConfirmDialogCallback callback);

        void downloadGameBoxClient(Context context, String outTradeNo);

        /**
         * PandaSDK keeps outTradeNo here so its onResume can query that order's status.
         */
        void startWXH5Pay(Context context, String url, String outTradeNo);
    }
}
