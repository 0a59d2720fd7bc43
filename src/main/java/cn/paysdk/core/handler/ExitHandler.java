/*
 * Result of PandaSDK's exit prompt: success when the player exits, fail on cancel.
 */
package cn.paysdk.core.handler;

public interface ExitHandler {
    void fail();

    void success();
}
