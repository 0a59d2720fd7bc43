package com.zenrotor.huounion.sdk.plugin;

import com.zenrotor.huounion.sdk.domain.pojo.UserToken;

/**
 * The game's callback, given to HuoUnionHelper.init.
 */
public interface IHuoUnionSDKCallback {
    void onInitResult(int code, String message);

    void submitRoleEventResult(int code, String message);

    void onLoginSuccess(UserToken token);

    void onLoginFail(int code, String message);

    void onLogoutFinished(int code);

    void onPaySuccess();

    void onPayFail(int code, String msg);

    /**
     * 1 exit confirmed, 0 cancelled, -1 the channel has no exit of its own.
     */
    void onExitGameResult(int resultCode);
}
