/*
 * Maps each IUser call onto the shared ChannelSDK instance, adding the switch-account flag and an
 * init retry; building it starts channel initialisation, and isSupportMethod claims every method.
 */
package com.zenrotor.huounion.panda;

import android.app.Activity;

import com.zenrotor.huounion.sdk.HuoUnionSDK;
import com.zenrotor.huounion.sdk.app.HuoUnionAppFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserFetcher;
import com.zenrotor.huounion.sdk.user.HuoUnionUserInfo;
import com.zenrotor.huounion.sdk.user.IUser;

public class UserImpl implements IUser {
    /**
     * Starts init at construction; its result is reported through HuoUnionAppFetcher by sdkInit.
     */
    public UserImpl(Activity mActivity) {
        ChannelSDK.getInstance().sdkInitWrapper();
    }

    @Override
    public void hideFloatButton() {
        ChannelSDK.getInstance().hideFloatButton();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void login() {
        // When HuoUnion reports init not done, this login fails at once and init is retried if an
        // Activity exists; login itself is not retried here. Otherwise the switch flag is cleared
        // so a failed login reports false.
        if (!HuoUnionAppFetcher.isSDKInitialized()) {
            HuoUnionUserFetcher.accountResult(-1, "登录失败", false);
            if (HuoUnionSDK.getInstance().getContext() == null) {
                HuoUnionAppFetcher.onResult(-1, "游戏资源加载失败");
                return;
            }
            // 初始化失败，重新初始化
            ChannelSDK.getInstance().sdkInitWrapper();
        } else {//走渠道登录
            ChannelSDK.getInstance().setSwitchAccount(false);
            ChannelSDK.getInstance().sdkLogin();
        }
    }

    @Override
    public void logout() {
        ChannelSDK.getInstance().setSwitchAccount(false);
        ChannelSDK.getInstance().logout();
    }

    @Override
    public void showAccountCenter() {
        ChannelSDK.getInstance().showAccountCenter();
    }

    @Override
    public void showFloatButton() {
        ChannelSDK.getInstance().showFloatButton();
    }

    @Override
    public void submitRoleEvent(HuoUnionUserInfo userInfo) {
        ChannelSDK.getInstance().submitRoleEvent(userInfo);
    }

    /**
     * Sets the switch flag before logging out; the next login() or logout() through this class
     * overwrites it with false.
     */
    @Override
    public void switchLogin() {
        ChannelSDK.getInstance().setSwitchAccount(true);
        ChannelSDK.getInstance().switchAccount();
    }

}
