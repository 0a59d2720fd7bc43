/*
 * Receives the result of an order status query as a status code and a description.
 */
package cn.paysdk.core.handler;

import cn.paysdk.core.common.OrderStatusCode;

public interface QueryOrderHnadler {
    void onResult(OrderStatusCode resultCode, String resultDesc);
}
