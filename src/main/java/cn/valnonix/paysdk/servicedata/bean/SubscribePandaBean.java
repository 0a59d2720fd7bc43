package cn.valnonix.paysdk.servicedata.bean;

import cn.valnonix.paysdk.servicebase.bean.SubscribeBean;

/**
 * A platform-coin recharge order.
 */
public class SubscribePandaBean extends SubscribeBean {
}
