/*
 * Answer of a yes/no dialog; PandaSDK's coin-payment confirmation calls confirm or cancel.
 */
package cn.paysdk.core.handler;

public interface ConfirmDialogCallback {
    void confirm();

    void cancel();
}
