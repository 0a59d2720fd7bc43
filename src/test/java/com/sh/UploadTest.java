/*
 * Tests the SDK's upload calls (event points, text shield checks, real-name data) against
 * `SDK_SERVER`. They check the method, path, exact raw parameters and MD5 signature of each
 * request. `failNext` makes the server fail coming requests so the retry rules can be seen. For
 * points and shield checks that means one retry two minutes later on the main looper's clock;
 * real-name uploads get none. Requests pile up in the server's received list within a test, so
 * each test counts its own from 1.
 */
package com.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvalio.sdk.callback.ShieldListener;
import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.point.PointManager;
import com.talvalio.sdk.shield.ShieldManager;
import com.talvalio.sdk.upload.RealNameManager;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.StubServer;

public class UploadTest extends AppTestBase {
    /**
     * Appended to the parameter string before hashing to build the sign value.
     */
    private static final String KEY = "talvalio-demo-key";

    /**
     * Expects params already sorted and encoded exactly as the app sends them. `%032x` over a
     * positive BigInteger gives the 32-digit hex MD5, zero-padded, which is appended as `&sign=`.
     */
    private static String signed(String params) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((params + KEY).getBytes("UTF-8"));
        return params + "&sign=" + String.format("%032x", new BigInteger(1, digest));
    }

    /**
     * Waits until at least count requests arrived and returns the count-th, counting from 1.
     * `received(1)` called later still returns the first request.
     */
    private static StubServer.Request received(final int count) throws Exception {
        waitFor(count + " requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SDK_SERVER.getReceived().size() >= count;
            }
        });
        return SDK_SERVER.getReceived().get(count - 1);
    }

    private static void waitLogged(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("TalvalioSdk", text);
            }
        });
    }

    /**
     * Waits for the two-minute retry to be scheduled, then lets the two minutes pass.
     */
    private static void twoMinutesLater() throws Exception {
        // Polls up to ten real seconds while the main looper reports a next task time of zero,
        // meaning nothing is queued yet. The retry is posted from a background thread only after
        // the failed reply arrives.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Advancing the looper two minutes runs the queued retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    private static JSONObject point() throws Exception {
        // The nested data object is sent as a JSON string, which shows up URL-encoded as
        // `data=%7B%22lv%22%3A5%7D`.
        return new JSONObject().put("type", "level").put("data", new JSONObject().put("lv", 5));
    }

    @Test
    public void pointReportIsSignedSortedGetWithUserAndChannel() throws Exception {
        ChannelLoginTest.loggedInGame("u5001");
        PointManager.getInstance().uploadPoint(point());
        StubServer.Request request = received(1);
        assertEquals("GET /sdk/point/report", request.method + " " + request.path);
        // Keys are in alphabetical order, user_id comes from the logged-in account, and the sign
        // covers exactly this string.
        assertEquals(signed("APIVersion=0.6.0&channel_id=10&channel_sdk_version=1.0.0&data=%7B%22lv%22%3A5%7D&game_appid=1001"
                + "&isdebug=0&package_id=1&sdk_channel=huosu&sdk_version=1.0.0&type=level&user_id=u5001"), request.rawParams);
        assertEquals("com.jw.sdk.kuangbao_all", request.header("package"));
        waitLogged("role update success");
    }

    private static final class Checks implements ShieldListener {
        /**
         * Callbacks come from the network thread while the test reads the list, hence the
         * copy-on-write list.
         */
        final List<String> list = new CopyOnWriteArrayList<String>();

        @Override
        public void onSuccess(String result) {
            list.add(result);
        }

        @Override
        public void onFailed(int code, String msg) {
            list.add(code + ":" + msg);
        }

        void waitFor(final int count) throws Exception {
            AppTestBase.waitFor(count + " check results", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.size() >= count;
                }
            });
        }
    }

    @Test
    public void shieldCheckSendsTextUnsignedAndHandsOnTheAnswer() throws Exception {
        Checks checks = new Checks();
        // Non-ASCII text and a space are sent as a UTF-8 form value, with "+" for the space and no
        // sign parameter.
        ShieldManager.getCheckString("你好 world", checks);
        StubServer.Request request = received(1);
        assertEquals("GET /sdk/safe/check text=%E4%BD%A0%E5%A5%BD+world", request.method + " " + request.path + " " + request.rawParams);
        checks.waitFor(1);
        // The listener gets the server's reply body unchanged.
        assertEquals("[{\"code\":0,\"msg\":\"ok\"}]", checks.list.toString());
    }

    @Test
    public void pointIsReportedWhenChannelConfigLacksChannelSdkVersion() throws Exception {
        // The channel config keeps its values in a private "json" field, reached by reflection so
        // one key can be removed.
        Field json = Configurationer.ChannelConf.class.getDeclaredField("json");
        json.setAccessible(true);
        JSONObject conf = (JSONObject) json.get(Configurationer.getChannelConf());
        Object version = conf.remove("channel_sdk_version");
        try {
            PointManager.getInstance().uploadPoint(point());
            // A missing key leaves the parameter out rather than sending it empty.
            assertFalse(received(1).rawParams.contains("channel_sdk_version"));
        } finally {
            // The config is shared with later tests, so the removed value is put back even on
            // failure.
            conf.put("channel_sdk_version", version);
        }
    }

    @Test
    public void realNamePostsOnlyItsFourKeysSignedAndFailureIsOnlyLogged() throws Exception {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", "u5003");
        info.put("age", 20);
        info.put("birthday", "2006-01-02");
        info.put("isAdult", 1);
        info.put("idCard", "secret");
        RealNameManager.getInstance().uploadRealName(info);
        StubServer.Request request = received(1);
        assertEquals("POST /sdk/user/realname", request.method + " " + request.path);
        // Only age, birthday, isAdult and uid are posted, sorted and signed; idCard is never sent.
        assertEquals(signed("age=20&birthday=2006-01-02&isAdult=1&uid=u5003"), request.rawParams);

        SDK_SERVER.failNext(1);
        RealNameManager.getInstance().uploadRealName(info);
        received(2);
        waitLogged("real name update failed code:500");
        // Three minutes of looper time plus a short real wait still leave two requests, so a
        // failed real-name upload is logged and not retried.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Thread.sleep(200);
        assertEquals(2, SDK_SERVER.getReceived().size());
    }

    @Test
    public void failedPointAndShieldUploadsAreRetriedOnceAfterTwoMinutes() throws Exception {
        SDK_SERVER.failNext(1);
        PointManager.getInstance().uploadPoint(point());
        received(1);
        twoMinutesLater();
        // The retry repeats the first request's parameters exactly, sign included.
        assertEquals(received(1).rawParams, received(2).rawParams);
        waitLogged("role update success");

        // Both the shield check and its one retry fail, so the listener gets a single failure with
        // the server's code and reason, and no fifth request follows.
        SDK_SERVER.failNext(2);
        Checks checks = new Checks();
        ShieldManager.getCheckString("text", checks);
        received(3);
        twoMinutesLater();
        received(4);
        waitLogged("role update failed code:500");
        checks.waitFor(1);
        assertEquals("[500:Internal Server Error]", checks.list.toString());
        assertFalse(SDK_SERVER.getReceived().size() > 4);
    }
}
