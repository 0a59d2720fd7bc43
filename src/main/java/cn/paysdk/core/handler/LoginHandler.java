/*
 * Receives a login outcome: a failure with message and code, or success with a user id.
 */
package cn.paysdk.core.handler;

public interface LoginHandler {
    void onResultFail(String errorMsg, String code);

    void onResultSuccess(String msg, String userId);
}
