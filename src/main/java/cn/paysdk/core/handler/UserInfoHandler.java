package cn.paysdk.core.handler;

/**
 * Handed to IPayService.getUser.
 */
public interface UserInfoHandler {
}
