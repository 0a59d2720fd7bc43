package com.zenrotor.huounion.sdk.pay;

/**
 * The game's order, as HuoUnionHelper.pay takes it.
 */
public class Order extends PayInfo {
}
