/*
 * Stand-in for the pay server (a billing service, not rebuilt here). It keeps orders, vouchers,
 * coin balances and the roles it is sent. Every order stays unpaid ("未支付"): only a run's own
 * call to markPaid pays it, and coins are spent only from a balance the run gave with setBalance.
 * The pay config's server setting points at it.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServer extends StubServer {
    private static final String UNPAID = "未支付";
    private static final String PAID = "支付成功";
    private final String appKey;
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, JSONArray> coupons = new HashMap<String, JSONArray>();
    private final Map<String, long[]> balances = new HashMap<String, long[]>();
    private final List<Map<String, String>> roles = new ArrayList<Map<String, String>>();
    private final Map<String, Integer> hits = new HashMap<String, Integer>();
    private String gameDiscount;
    private boolean thirdPay;
    private int orderCount;

    public PayServer(int port, String appKey) {
        super(port);
        this.appKey = appKey;
    }

    private static String reply(int resultCode, String resultDesc, JSONObject data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("resultCode", resultCode);
        json.put("resultDesc", resultDesc);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    public synchronized void reset() {
        orders.clear();
        coupons.clear();
        balances.clear();
        roles.clear();
        hits.clear();
        gameDiscount = null;
        thirdPay = false;
    }

    public synchronized void addCoupon(String userId, JSONObject coupon) {
        if (!coupons.containsKey(userId)) {
            coupons.put(userId, new JSONArray());
        }
        coupons.get(userId).put(coupon);
    }

    public synchronized void setGameDiscount(String discount) {
        gameDiscount = discount;
    }

    /**
     * Whether new orders are paid in another app (is_third_pay).
     */
    public synchronized void setThirdPay(boolean thirdPay) {
        this.thirdPay = thirdPay;
    }

    public synchronized void setBalance(String userId, long coins, long appCoins) {
        balances.put(userId, new long[]{coins, appCoins});
    }

    public synchronized long[] getBalance(String userId) {
        return balances.get(userId);
    }

    /**
     * Pays an order; a paid recharge adds its coins to the user's balance.
     */
    public synchronized void markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        order.status = PAID;
        if (order.coins > 0) {
            long[] balance = balances.containsKey(order.userId) ? balances.get(order.userId) : new long[2];
            balance[0] += order.coins;
            balances.put(order.userId, balance);
        }
    }

    public synchronized void setStatus(String outTradeNo, String status) {
        orders.get(outTradeNo).status = status;
    }

    public synchronized String lastOrder() {
        String last = null;
        for (String no : orders.keySet()) {
            last = no;
        }
        return last;
    }

    public synchronized Map<String, String> lastOrderForm() {
        return orders.get(lastOrder()).form;
    }

    /**
     * How many requests reached path.
     */
    public synchronized int hits(String path) {
        return hits.containsKey(path) ? hits.get(path) : 0;
    }

    public synchronized List<Map<String, String>> getRoles() {
        return new ArrayList<Map<String, String>>(roles);
    }

    @Override
    protected synchronized Reply handle(Request request) throws Exception {
        Map<String, String> p = request.params;
        hits.put(request.path, hits(request.path) + 1);
        String body;
        if (request.path.equals("/voucher/list")) {
            JSONObject data = new JSONObject();
            data.put("list_coupon", coupons.containsKey(p.get("user_id")) ? coupons.get(p.get("user_id")) : new JSONArray());
            if (gameDiscount != null) {
                data.put("game_discount", gameDiscount);
            }
            body = reply(100, "ok", data);
        } else if (request.path.equals("/order/subscribe") || request.path.equals("/recharge/order")) {
            boolean recharge = request.path.startsWith("/recharge");
            Order order = new Order((recharge ? "R" : "P") + (++orderCount), p, recharge);
            orders.put(order.no, order);
            body = reply(100, "ok", order.payData(thirdPay, request.header("Host")));
        } else if (request.path.equals("/order/exchange")) {
            body = exchange(request);
        } else if (request.path.equals("/order/status") || request.path.equals("/recharge/status")) {
            Order order = orders.get(p.get("out_trade_no"));
            if (order == null || order.recharge != request.path.startsWith("/recharge")) {
                body = reply(404, "订单不存在", null);
            } else {
                body = reply(100, "ok", new JSONObject().put("out_trade_no", order.no).put("order_status", order.status));
            }
        } else if (request.path.equals("/role/submit")) {
            roles.add(p);
            body = reply(100, "ok", null);
        } else {
            return new Reply(404, "text/plain", "not found: " + request.path);
        }
        return new Reply(200, "application/json", body);
    }

    /**
     * Pays with coins (channel 4) or app coins (channel 5), ten to a yuan, when the form's sign
     * holds and the balance covers it.
     */
    private String exchange(Request request) throws Exception {
        String raw = request.rawParams;
        int signAt = raw.lastIndexOf("&sign=");
        if (signAt < 0 || !md5(raw.substring(0, signAt) + appKey).equals(raw.substring(signAt + 6))) {
            return reply(401, "签名错误", null);
        }
        Map<String, String> p = request.params;
        long[] balance = balances.get(p.get("user_id"));
        int kind = "5".equals(p.get("pay_channel")) ? 1 : 0;
        long cost = Math.round(Float.parseFloat(p.get("cal_amount")) * 10);
        if (balance == null || balance[kind] < cost) {
            return reply(201, "余额不足", null);
        }
        balance[kind] -= cost;
        Order order = new Order("P" + (++orderCount), p, false);
        order.status = PAID;
        orders.put(order.no, order);
        return reply(100, "支付成功", new JSONObject().put("out_trade_no", order.no)
                .put("coin_count", balance[0]).put("app_coin_count", balance[1]));
    }

    private static class Order {
        final String no;
        final Map<String, String> form;
        final boolean recharge;
        final String userId;
        final long coins;
        String status = UNPAID;

        Order(String no, Map<String, String> form, boolean recharge) {
            this.no = no;
            this.form = form;
            this.recharge = recharge;
            this.userId = form.get("user_id");
            this.coins = recharge ? Long.parseLong(form.get("count")) : 0;
        }

        /**
         * What the app needs to pay: Alipay's order string or QR link for channel 0, the H5 page
         * for channel 3.
         */
        JSONObject payData(boolean thirdPay, String host) throws Exception {
            String amount = form.get("cal_amount") != null && Float.parseFloat(form.get("cal_amount")) > 0
                    ? form.get("cal_amount") : form.get("sale_price");
            JSONObject data = new JSONObject();
            data.put("out_trade_no", no);
            data.put("pay_channel", Integer.parseInt(form.get("pay_channel")));
            data.put("is_third_pay", thirdPay);
            data.put("total_amount", String.format(java.util.Locale.US, "%.2f", Float.parseFloat(amount)));
            if ("3".equals(form.get("pay_channel")) && !thirdPay) {
                data.put("sign", new JSONObject().put("mweb_url", "http://" + host + "/h5/pay?out_trade_no=" + no));
            } else {
                data.put("sign", "out_trade_no=" + no + "&total_amount=" + data.getString("total_amount"));
                data.put("pay_info", "http://" + host + "/qr/" + no);
            }
            return data;
        }
    }
}
