/*
 * Passes HuoUnion pay requests to ChannelSDK.pay, using the order's ext string as the channel pay
 * parameters; it claims support for every method and ignores the Activity it is built with.
 */
package com.zenrotor.huounion.panda;

import android.app.Activity;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.pay.HuoUnionPayFetcher;
import com.zenrotor.huounion.sdk.pay.IPay;
import com.zenrotor.huounion.sdk.pay.PayInfoWrapper;

public class PayImpl implements IPay {
    public PayImpl(Activity mActivity) {

    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void pay(PayInfoWrapper payInfoWrapper, UserToken userToken) {

        // A missing Activity is reported here with a pay-specific message before ChannelSDK runs
        // its own checks.
        if (HuoUnionSDK.getInstance().getContext() == null) {
            HuoUnionPayFetcher.onChannelPayResult(-1, "支付失败，关闭游戏重启试试");
            return;
        }

        String payParams = payInfoWrapper.orderInfo.getExt();
        ChannelSDK.getInstance().pay(payInfoWrapper, payParams, userToken);
    }
}
