/*
 * Answer of the pay-channel dialog: a chosen channel with amount and voucher, or cancel.
 */
package cn.paysdk.core.handler;

public interface PayDialogCallback {
    void payButtonCallback(int channel);

    void payButtonCallback(int channel, float cal_amount, String user_coupon_no);

    void cancelButtonCallback();
}
