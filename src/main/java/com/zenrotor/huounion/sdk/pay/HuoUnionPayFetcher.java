package com.zenrotor.huounion.sdk.pay;

import com.zenrotor.huounion.sdk.HuoUnionSDK;

/**
 * The channel's pay results, handed to the game callback.
 */
public class HuoUnionPayFetcher {
    public static void onChannelPaySuccess(String orderId) {
        HuoUnionSDK.getInstance().getGameCallback().onPaySuccess();
    }

    public static void onChannelPayResult(int code, String msg) {
        HuoUnionSDK.getInstance().getGameCallback().onPayFail(code, msg);
    }
}
