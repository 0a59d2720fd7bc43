package com.zenrotor.huounion.sdk.user;

/**
 * The channel's accounts, named "user" in the union config.
 */
public interface IUser {
    void hideFloatButton();

    boolean isSupportMethod(String methodName);

    void login();

    void logout();

    void showAccountCenter();

    void showFloatButton();

    void submitRoleEvent(HuoUnionUserInfo userInfo);

    void switchLogin();
}
