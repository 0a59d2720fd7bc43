/*
 * Receives a purchase's outcome as a status code, an error message and an order number.
 */
package cn.paysdk.core.handler;

import cn.paysdk.core.common.OrderStatusCode;

public interface SubscribeHandler {
    void onResult(OrderStatusCode code, String errorMsg, String orderNum);
}
