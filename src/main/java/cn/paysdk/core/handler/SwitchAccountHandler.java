/*
 * The game's account hooks; PandaSDK.CallLogout calls logout after clearing the saved account.
 */
package cn.paysdk.core.handler;

public interface SwitchAccountHandler {
    void logout();

    void switchAccount(String errorMsg);
}
