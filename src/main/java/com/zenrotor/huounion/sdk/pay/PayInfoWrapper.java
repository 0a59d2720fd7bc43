package com.zenrotor.huounion.sdk.pay;

/**
 * A payment as the channel gets it: what is sold and the union order.
 */
public class PayInfoWrapper {
    public PayInfo payInfo;
    public OrderInfo orderInfo;

    public static class OrderInfo {
        private final String orderId;
        private final String ext;

        public OrderInfo(String orderId, String ext) {
            this.orderId = orderId;
            this.ext = ext;
        }

        public String getOrderId() {
            return orderId;
        }

        /**
         * The payment parameters as JSON.
         */
        public String getExt() {
            return ext;
        }
    }
}
