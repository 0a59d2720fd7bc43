/*
 * Told whether the pay server accepted a role submission from PandaSDK.SubmitGameRoleData.
 */
package cn.paysdk.core.handler;

public interface SubmitGameRoleDataHandler {
    void onResultFail();

    void onResultSuccess();
}
