/*
 * Plain data holder with snake_case fields, which Gson, as used by JSONHandlerImpl, matches to
 * JSON keys of the same name by default. PandaSDK's pay dialog reads the first voucher's amount,
 * name and user_coupon_no. Most other fields have setters only.
 */
package cn.valnonix.paysdk.servicebase.bean;

/**
 * A voucher from the pay server's voucher list.
 */
public class CouponBean {
    private String user_id;
    private String user_name;
    /**
     * Sent back through PayDialogCallback as the applied voucher's number.
     */
    private String user_coupon_no;
    /**
     * A whole number subtracted from the discounted price in PandaSDK's pay dialog. Being an int,
     * it carries no fraction.
     */
    private int amount;
    private String create_time;
    private boolean used_status;
    private String game_name;
    /**
     * Shown in the pay dialog title next to the amount.
     */
    private String name;
    private String coupon_no;
    private int coupon_type;
    private long recharge_limit;
    private long price;
    private int count;
    private int remain;
    private boolean binding;
    private String group_no;
    private boolean exclusive;
    private int user_apply_count;
    private boolean time_limit;
    private int term;
    private String use_rage;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_coupon_no() {
        return user_coupon_no;
    }

    public void setUser_coupon_no(String user_coupon_no) {
        this.user_coupon_no = user_coupon_no;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUsed_status(boolean used_status) {
        this.used_status = used_status;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCoupon_no(String coupon_no) {
        this.coupon_no = coupon_no;
    }

    public void setCoupon_type(int coupon_type) {
        this.coupon_type = coupon_type;
    }

    public long getRecharge_limit() {
        return recharge_limit;
    }

    public void setRecharge_limit(long recharge_limit) {
        this.recharge_limit = recharge_limit;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public void setGroup_no(String group_no) {
        this.group_no = group_no;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void setUser_apply_count(int user_apply_count) {
        this.user_apply_count = user_apply_count;
    }

    public void setTime_limit(boolean time_limit) {
        this.time_limit = time_limit;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public void setUse_rage(String use_rage) {
        this.use_rage = use_rage;
    }
}
