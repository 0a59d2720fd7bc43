/*
 * Robolectric tests run the pay flow end to end against the local pay server, starting from the
 * script's 1007 order request. A request goes through the pay dialog (item 0 via PayTask, item 1
 * via the box app or an H5 page, item 2 via platform coins), then the order calls the server
 * makes, and ends in the success or failure lines logged under GHZ. Several tests also call
 * IPayServiceImpl directly and collect its callbacks in Results. PayTask's result status is
 * static, so it is set back to unpaid after every test. Waits on server-side orders poll without
 * running the UI thread, and waits on UI outcomes go through waitFor.
 */
package com.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.sh.activity.main.MainActivity;

import cn.paysdk.core.common.OrderStatusCode;
import cn.paysdk.core.handler.ConfirmDialogCallback;
import cn.paysdk.core.handler.PayDialogCallback;
import cn.paysdk.core.handler.QueryOrderHnadler;
import cn.paysdk.core.handler.SubscribeHandler;
import cn.valnonix.paysdk.servicebase.bean.CouponBean;
import cn.valnonix.paysdk.servicebase.bean.SubscribeBean;
import cn.valnonix.paysdk.servicebase.listener.IListener;
import cn.valnonix.paysdk.servicebase.tools.SpUtil;
import cn.valnonix.paysdk.servicedata.impl.IPayServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTestBase {
    /**
     * One order of rmb 6 for recharge item 101; every 1007 call in these tests sends this payload.
     */
    private static final String ORDER = "{\"roleId\":\"r1\",\"sid\":12,\"orderId\":\"o100\",\"roleName\":\"勇者\",\"serverName\":\"一区\","
            + "\"rechargeCfg\":{\"rmb\":6,\"id\":101,\"name\":\"60灵符\"}}";

    /**
     * Tests that set status 9000 would otherwise leave later tests paying successfully.
     */
    @After
    public void unpaid() {
        PayTask.setResultStatus("6001");
    }

    /**
     * Counts GHZ log lines that start with text. results("支付") matches both the success and the
     * failure lines.
     */
    private static int results(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GHZ")) {
            count += item.msg.startsWith(text) ? 1 : 0;
        }
        return count;
    }

    private static void waitResults(final String text, final int count) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results(text) >= count;
            }
        });
    }

    /**
     * Sends the script's 1007 and returns the pay dialog once it shows.
     */
    private static AlertDialog pay(MainActivity game) throws Exception {
        game.nativeAndroid.callScript("1007", ORDER);
        waitFor("the pay dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog can still be an older, closed one, so it must also be showing,
                // and its title must contain the amount-to-pay line.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && String.valueOf(shadowOf(dialog).getTitle()).contains("实付");
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Waits, without running the UI thread, for the pay server to make a new order.
     */
    private static String newOrder(String before) throws Exception {
        // Uses a real-time deadline of 10 seconds with 20 ms sleeps. Comparing against before
        // keeps the previous order from being taken as the new one; with before null, any order
        // counts.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            String last = PAY_SERVER.lastOrder();
            if (last != null && !last.equals(before)) {
                return last;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no new order");
    }

    private static void confirm(boolean yes) {
        // Clicks yes or no on the newest dialog, then idles so that whatever the click posts to
        // the main thread runs before the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void alipayUnpaidFailsAndPaidOrderSucceedsAfterStatusPoll() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u3003").get();
        // Item 0 uses PayTask, which still has the unpaid status 6001 here, so the result is a
        // failure. The form still carries the game's order id as app_trade_no.
        shadowOf(pay(game)).clickOnItem(0);
        waitResults("支付失败", 1);
        assertEquals("o100", PAY_SERVER.lastOrderForm().get("app_trade_no"));

        PayTask.setResultStatus("9000");
        String before = PAY_SERVER.lastOrder();
        shadowOf(pay(game)).clickOnItem(0);
        // The order is marked paid only after the server has made it, so the success can come only
        // from the status poll.
        PAY_SERVER.markPaid(newOrder(before));
        waitResults("支付成功", 1);
        // The earlier failure is still the only one logged.
        assertEquals(1, results("支付失败"));
    }

    @Test
    public void couponOfferedOnlyWhenPriceReachesLimitAndDiscountIsRounded() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u3004").get();
        // Only the coupon with limit 5 fits the 6 rmb order; the one with limit 50 must not be
        // chosen.
        PAY_SERVER.addCoupon("u3004", new JSONObject().put("user_coupon_no", "c-5").put("name", "满5减1").put("amount", 1).put("recharge_limit", 5));
        PAY_SERVER.addCoupon("u3004", new JSONObject().put("user_coupon_no", "c-50").put("name", "满50减10").put("amount", 10).put("recharge_limit", 50));
        PAY_SERVER.setGameDiscount("0.8049");
        AlertDialog dialog = pay(game);
        String title = shadowOf(dialog).getTitle().toString();
        // The discount 0.8049 shows as 0.8, and the pay amount matches 6 × 0.8 − 1 = 3.8.
        assertTrue(title, title.contains("折扣：0.8\n代金券：满5减1 -1\n实付：3.8"));
        shadowOf(dialog).clickOnItem(0);
        waitResults("支付失败", 1);
        assertEquals("3.8", PAY_SERVER.lastOrderForm().get("cal_amount"));
        assertEquals("c-5", PAY_SERVER.lastOrderForm().get("user_coupon_no"));

        // With no game discount, the factor shows as 1.0, and 6 − 1 gives 5.0.
        PAY_SERVER.setGameDiscount(null);
        assertTrue(shadowOf(pay(game)).getTitle().toString().contains("折扣：1.0\n代金券：满5减1 -1\n实付：5.0"));
    }

    @Test
    public void platformCoinsConfirmExchangeAndStoreCounts() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u3005").get();
        // Item 2 is platform coins; it first asks for confirmation with the 6.0 amount.
        shadowOf(pay(game)).clickOnItem(2);
        assertEquals("确认使用平台币支付 6.0 元？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm(false);
        waitResults("支付失败", 1);

        shadowOf(pay(game)).clickOnItem(2);
        // Saying yes with no balance set for this user still ends in a second failure.
        confirm(true);
        waitResults("支付失败", 2);

        PAY_SERVER.setBalance("u3005", 100, 7);
        shadowOf(pay(game)).clickOnItem(2);
        confirm(true);
        waitResults("支付成功", 1);
        // 100 − 60 = 40 stored coins, consistent with the recharge test, where 6 rmb buys 60. The
        // other count of 7 stays as set.
        assertEquals("40", SpUtil.get("user_coin"));
        assertEquals("7", SpUtil.get("user_app_coin"));
    }

    @Test
    public void thirdPartyAppAndH5PaymentsAreAskedForStatusWhenGameComesBack() throws Exception {
        ActivityController<MainActivity> controller = ChannelLoginTest.loggedInGame("u3006");
        MainActivity game = controller.get();
        PAY_SERVER.setThirdPay(true);
        // With third pay on, item 1 hands the order to the box app through a URI that carries the
        // order number and an amount of 6.00.
        shadowOf(pay(game)).clickOnItem(1);
        String order = newOrder(null);
        waitFor("the box", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(game).peekNextStartedActivity() != null;
            }
        });
        assertEquals("scheme://pandabox?jump_type=payment&out_trade_no=" + order + "&amount=6.00&package_name=com.jw.sdk.kuangbao_all",
                shadowOf(game).getNextStartedActivity().getDataString());
        PAY_SERVER.markPaid(order);
        // Pausing and resuming is what makes the game ask for the order's status.
        controller.pause().resume();
        waitResults("支付成功", 1);

        PAY_SERVER.setThirdPay(false);
        shadowOf(pay(game)).clickOnItem(1);
        // The H5 order has to be newer than the box order, which is passed as before.
        final String h5 = newOrder(order);
        waitFor("the H5 page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent page = shadowOf(game).peekNextStartedActivity();
                return page != null && page.getDataString().equals("http://127.0.0.1:18602/h5/pay?out_trade_no=" + h5);
            }
        });
        // The H5 page is set to report a failure, so the status asked for on resume must end in
        // the failure line.
        PAY_SERVER.setStatus(h5, "支付失败");
        controller.pause().resume();
        waitResults("支付失败", 1);
    }

    @Test
    public void unpaidThirdPartyOrderIsPolledTenMoreTimesAtMost() throws Exception {
        ActivityController<MainActivity> controller = ChannelLoginTest.loggedInGame("u3007");
        PAY_SERVER.setThirdPay(true);
        shadowOf(pay(controller.get())).clickOnItem(1);
        newOrder(null);
        waitFor("the box", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(controller.get()).peekNextStartedActivity() != null;
            }
        });
        controller.pause().resume();
        waitFor("the polls", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 11 status calls: the first on resume plus at most ten more for an order that is
                // never paid.
                return PAY_SERVER.hits("/order/status") == 11;
            }
        });
        // After the sleep and idle, the count must still be 11, and no result may be logged, so
        // polling has stopped without an outcome.
        Thread.sleep(200);
        idle();
        assertEquals(11, PAY_SERVER.hits("/order/status"));
        assertEquals(0, results("支付成功") + results("支付失败"));
    }

    @Test
    public void noBoxClientOffersItsDownloadForThirdPartyPay() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u3008").get();
        // Removing the box client turns item 1 into the download offer instead of a box URI.
        ChannelLoginTest.removeBox();
        PAY_SERVER.setThirdPay(true);
        shadowOf(pay(game)).clickOnItem(1);
        waitFor("the download offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "未安装游戏盒子客户端，是否前往下载？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        confirm(true);
        assertEquals("https://box.sdkhost.example/download", shadowOf(game).getNextStartedActivity().getDataString());
    }

    /**
     * Collects both callback kinds as "CODE:message" strings. The list is synchronized because the
     * callbacks may arrive off the test thread while all() reads it.
     */
    private static final class Results implements SubscribeHandler, QueryOrderHnadler {
        final List<String> list = new ArrayList<String>();

        @Override
        public void onResult(OrderStatusCode code, String errorMsg, String orderNum) {
            synchronized (list) {
                list.add(code + ":" + errorMsg);
            }
        }

        @Override
        public void onResult(OrderStatusCode code, String resultDesc) {
            // The two-argument result has no order number, so it forwards with null.
            onResult(code, resultDesc, null);
        }

        String all() {
            synchronized (list) {
                return list.toString();
            }
        }
    }

    @Test
    public void notLoggedInFailsAndH5StatusesMapAsCommented() throws Exception {
        MainActivity game = startGame();
        IPayServiceImpl service = new IPayServiceImpl();
        Results results = new Results();
        // The user is not logged in, so buyGoods fails at once with FAIL.
        service.buyGoods(game, "o1", "g", "g", 1, 6f, null, results);
        // The H5 callbacks map 支付成功 to SUCCESS, 未支付 to WAITTOPAY and 已关闭 to FAIL. A resultCode
        // other than 100, or a null body, gives ERR with the system-error text.
        service.finishWXH5Callback("{\"resultCode\":100,\"data\":{\"out_trade_no\":\"P1\",\"order_status\":\"支付成功\"}}");
        service.finishWXH5Callback("{\"resultCode\":100,\"data\":{\"out_trade_no\":\"P1\",\"order_status\":\"未支付\"}}");
        service.finishWXH5Callback("{\"resultCode\":100,\"data\":{\"out_trade_no\":\"P1\",\"order_status\":\"已关闭\"}}");
        service.finishWXH5Callback("{\"resultCode\":500}");
        service.finishWXH5Callback(null);
        assertEquals("[FAIL:未登陆, SUCCESS:支付成功, WAITTOPAY:未支付, FAIL:已关闭, ERR:系统错误，请稍后再试, ERR:系统错误，请稍后再试]", results.all());

        // A 1007 from the script also fails while no one is logged in.
        game.nativeAndroid.callScript("1007", ORDER);
        waitResults("支付失败", 1);
    }

    @Test
    public void noGameAccountOnlyShowsTheTip() throws Exception {
        ChannelLoginTest.installBox();
        ActivityController<MainActivity> controller = launchGame();
        controller.get().nativeAndroid.callScript("ReqGetUserName2", "");
        // The box login returns a user id, but no game account has been chosen, so the later 1007
        // stops at the tip.
        controller.newIntent(new Intent().putExtra("jump_type", "login").putExtra("resultDesc", "ok").putExtra("user_id", "u3009"));
        idle();
        controller.get().nativeAndroid.callScript("1007", ORDER);
        idle();
        assertEquals("请先选择账号", ShadowToast.getTextOfLatestToast());
        // No coupon list is requested, and no GHZ line starting with 支付 is logged.
        assertEquals(0, PAY_SERVER.hits("/voucher/list"));
        assertEquals(0, results("支付"));
    }

    @Test
    public void platformCoinRechargeIsPaidAndPolledOnRechargeStatus() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u3010").get();
        PayTask.setResultStatus("9000");
        final Results results = new Results();
        IPayServiceImpl service = new IPayServiceImpl();
        // Buys 6 rmb of platform coins, which the form turns into a count of 60.
        service.buyPlatformCoin(game, 0, 6, null, results);
        String order = newOrder(null);
        assertEquals("60", PAY_SERVER.lastOrderForm().get("count"));
        PAY_SERVER.markPaid(order);
        waitFor("the recharge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.all().contains("SUCCESS");
            }
        });
        // Exactly one recharge-status call confirms the payment, and the server balance becomes
        // 60.
        assertEquals(1, PAY_SERVER.hits("/recharge/status"));
        assertEquals(60, PAY_SERVER.getBalance("u3010")[0]);

        // An order number the server does not know ends in ERR with the not-found text.
        service.queryOrderStatus("R404", results);
        waitFor("the unknown order", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.all().endsWith("ERR:订单不存在]");
            }
        });
    }

    @Test
    public void boxPayInACommaLocaleOffersTheDownloadForItsOwnOrder() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u3011").get();
        ChannelLoginTest.removeBox();
        PAY_SERVER.setThirdPay(true);
        final List<String> offers = new CopyOnWriteArrayList<String>();
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as the decimal separator; the discount must still come
        // out as 1.0. The old locale is restored in finally so later tests keep their number
        // format.
        Locale.setDefault(Locale.GERMANY);
        try {
            new IPayServiceImpl().buyGoods(game, "o2", "g", "g", 1, 6f, new IListener.OnPayDialogListener() {
                @Override
                public void showBoxPayDialog(SubscribeBean bean, List<CouponBean> coupons, float discount, PayDialogCallback callback) {
                    offers.add("discount " + discount);
                    // Channel 3 is the box pay path; without the box client installed, it should
                    // lead to downloadGameBoxClient.
                    callback.payButtonCallback(3);
                }

                @Override
                public void confirmDialog(float calAmount, int payChannel, ConfirmDialogCallback callback) {
                }

                @Override
                public void downloadGameBoxClient(Context context, String outTradeNo) {
                    offers.add(outTradeNo);
                }

                @Override
                public void startWXH5Pay(Context context, String url, String outTradeNo) {
                }
            }, new Results());
            waitFor("the download offer", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Two entries are expected: the discount line and the trade number passed to
                    // the download offer.
                    return offers.size() == 2;
                }
            });
        } finally {
            Locale.setDefault(locale);
        }
        // The download offer must get the order number the server just made, not the game's o2.
        assertEquals("[discount 1.0, " + PAY_SERVER.lastOrder() + "]", offers.toString());
    }
}
