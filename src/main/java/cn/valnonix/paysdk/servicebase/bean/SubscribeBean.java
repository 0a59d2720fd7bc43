/*
 * Collects an order's fields through setters and turns them into the request form, either plain or
 * signed. The form keeps a fixed key order and leaves out string fields that are still null. The
 * signature covers exactly that form text, so any change to the keys, their order or value
 * formatting changes the sign.
 */
package cn.valnonix.paysdk.servicebase.bean;

import cn.valnonix.paysdk.servicebase.tools.ChannelTools;
import cn.valnonix.paysdk.servicebase.tools.Tools;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order as it is sent to the pay server.
 */
public class SubscribeBean {
    private String user_id;
    private String app_no;
    private String app_trade_no;
    private String goods_name;
    private String goods_info;
    private int count;
    private float sale_price;
    private String game_account;
    private int pay_channel;
    private float cal_amount;
    private String user_coupon_no;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setApp_no(String app_no) {
        this.app_no = app_no;
    }

    public void setApp_trade_no(String app_trade_no) {
        this.app_trade_no = app_trade_no;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public void setGoods_info(String goods_info) {
        this.goods_info = goods_info;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getSale_price() {
        return sale_price;
    }

    public void setSale_price(float sale_price) {
        this.sale_price = sale_price;
    }

    public void setGame_account(String game_account) {
        this.game_account = game_account;
    }

    public int getPay_channel() {
        return pay_channel;
    }

    public void setPay_channel(int pay_channel) {
        this.pay_channel = pay_channel;
    }

    public float getCal_amount() {
        return cal_amount;
    }

    public void setCal_amount(float cal_amount) {
        this.cal_amount = cal_amount;
    }

    public void setUser_coupon_no(String user_coupon_no) {
        this.user_coupon_no = user_coupon_no;
    }

    /**
     * The set fields as an URL-encoded form.
     */
    public String toFormString() {
        // Null strings are dropped by Tools.toForm. count, sale_price, pay_channel and cal_amount
        // are primitives and are always sent, as 0 or 0.0 when never set. A float goes out through
        // String.valueOf, so 6f is sent as 6.0.
        Map<String, Object> form = new LinkedHashMap<String, Object>();
        form.put("user_id", user_id);
        form.put("app_no", app_no);
        form.put("app_trade_no", app_trade_no);
        form.put("goods_name", goods_name);
        form.put("goods_info", goods_info);
        form.put("count", count);
        form.put("sale_price", sale_price);
        form.put("game_account", game_account);
        form.put("pay_channel", pay_channel);
        form.put("cal_amount", cal_amount);
        form.put("user_coupon_no", user_coupon_no);
        return Tools.toForm(form);
    }

    /**
     * The form with "&sign=" and the MD5 of the form followed by the pay config's app_key.
     */
    public String toFormStringWithSign() {
        String form = toFormString();
        // Example: form a=1 and key K give sign = md5 of the UTF-8 text a=1K, as 32 lowercase hex
        // digits. The key is appended only inside the hash and never appears in the result.
        return form + "&sign=" + Tools.md5(form + ChannelTools.getInstance().getConfig().optString("app_key"));
    }
}
