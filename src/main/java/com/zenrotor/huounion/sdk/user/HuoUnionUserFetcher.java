package com.zenrotor.huounion.sdk.user;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.domain.pojo.Mem;
import com.zenrotor.huounion.sdk.domain.pojo.UserToken;

/**
 * The channel's account results, handed to the game callback.
 */
public class HuoUnionUserFetcher {
    /**
     * The union's sign-in server is not part of this client: the token is made from the channel
     * member, whose id becomes cp_mem_id.
     */
    public static void accountSuccess(Mem mem) {
        UserToken token = new UserToken();
        token.cp_mem_id = mem.getSdkMemId();
        HuoUnionSDK.getInstance().setUserToken(token);
        HuoUnionSDK.getInstance().getGameCallback().onLoginSuccess(token);
    }

    public static void accountResult(int code, String msg, boolean isSwitch) {
        HuoUnionSDK.getInstance().getGameCallback().onLoginFail(code, msg);
    }

    public static void onLogoutFinished(int code) {
        HuoUnionSDK.getInstance().setUserToken(null);
        HuoUnionSDK.getInstance().getGameCallback().onLogoutFinished(code);
    }

    public static void onSubmitRoleEventResult(int code, String msg) {
        HuoUnionSDK.getInstance().getGameCallback().submitRoleEventResult(code, msg);
    }
}
