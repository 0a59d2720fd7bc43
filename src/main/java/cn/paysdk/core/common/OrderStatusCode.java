/*
 * Outcome of an order or order query, passed to SubscribeHandler and QueryOrderHnadler.
 */
package cn.paysdk.core.common;

public enum OrderStatusCode {
    SUCCESS, FAIL, ERR, WAITTOPAY
}
