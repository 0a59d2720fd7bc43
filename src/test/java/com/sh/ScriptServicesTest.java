/*
 * Robolectric tests that play the game script's part by calling `nativeAndroid.callScript` with a
 * role JSON, then check what the app does with it. Role events must reach the pay server as three
 * typed role reports. Customer service must open either the chat activity or, with the
 * `getChatUrl` setting on, a browser URL. Account cancellation must log out, open a web page whose
 * JavaScript bridge can close it or end the app, and do nothing for an empty body.
 */
package com.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.sh.activity.main.MainActivity;
import com.sh.config.APPConfig;
import com.talvalio.sdk.cancellation.AndroidInterfaceWeb;
import com.talvalio.sdk.cancellation.CancellationActivity;
import com.talvalio.sdk.customer.CustomerActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScriptServicesTest extends AppTestBase {
    /**
     * Role payload shared by every test; its uid, roleId, sid, serverName, roleName and level show
     * up in the report fields and URL queries asserted below.
     */
    private static final String ROLE = "{\"sid\":12,\"serverName\":\"一区\",\"roleId\":\"r7\",\"roleName\":\"勇者\",\"level\":30,"
            + "\"nowMoney\":5,\"vip\":3,\"power\":900,\"sex\":\"1\",\"career\":\"法师\",\"reinLevel\":0,\"unionId\":0,\"unionName\":\"\","
            + "\"uid\":\"u1\"}";

    /**
     * Both `CustomerActivity` and `CancellationActivity` are read through this one view id, so
     * each must lay out a WebView under `forum_view`.
     */
    private static WebView web(android.app.Activity page) {
        return page.findViewById(R.id.forum_view);
    }

    @Test
    public void roleEventsReachPayServerAndEmptyRoleSendsNothing() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u4001").get();
        // Four script calls but only three reports are expected below, so the call with an empty
        // body must send nothing.
        game.nativeAndroid.callScript("1004", ROLE);
        game.nativeAndroid.callScript("1001", "");
        game.nativeAndroid.callScript("1001", ROLE);
        game.nativeAndroid.callScript("1005", ROLE);
        waitFor("three roles", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PAY_SERVER.getRoles().size() == 3;
            }
        });
        // Reports are keyed by their "type" field; a second report of the same type would
        // overwrite the first and leave fewer than three keys.
        Map<String, Map<String, String>> byType = new HashMap<String, Map<String, String>>();
        for (Map<String, String> role : PAY_SERVER.getRoles()) {
            byType.put(role.get("type"), role);
        }
        // The TreeSet sorts the keys, so the check holds whatever order the reports arrive in.
        assertEquals("[1, 2, 3]", new TreeSet<String>(byType.keySet()).toString());
        Map<String, String> created = byType.get("2");
        // user_id is the logged-in account u4001, not the role's own uid u1, while server_id 12
        // and role_level 30 come from the role's sid and level.
        assertEquals("u4001|r7|勇者|12|一区|30", created.get("user_id") + "|" + created.get("role_id") + "|" + created.get("role_name")
                + "|" + created.get("server_id") + "|" + created.get("server_name") + "|" + created.get("role_level"));
        // Only positivity is checked, since the timestamps depend on the clock.
        assertTrue(Long.parseLong(created.get("create_time")) > 0);
        assertTrue(Long.parseLong(byType.get("3").get("levelup_time")) > 0);
        // The success line is logged only after the pay server answers, so it is waited for rather
        // than asserted at once.
        waitFor("the success", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("HuoUnion", "上报角色 onResultSuccess");
            }
        });
    }

    @Test
    public void customerServiceOpensChatWebOrChatUrl() throws Exception {
        MainActivity game = startGame();
        game.nativeAndroid.callScript("10004", ROLE);
        Intent chat = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomerActivity.class.getName(), chat.getComponent().getClassName());
        CustomerActivity page = Robolectric.buildActivity(CustomerActivity.class, chat).setup().get();
        // `NO_WRAP` keeps line breaks out of the Base64 text, which would otherwise change the
        // encoded extra parameter.
        String extra = Base64.encodeToString(chat.getStringExtra("jsonStr").getBytes(), Base64.NO_WRAP);
        Uri url = Uri.parse(shadowOf(web(page)).getLastLoadedUrl());
        // The role name appears percent-encoded as visitor_name and the role's uid as visitor_id;
        // the extra is Base64 of the jsonStr extra, URL-encoded once more.
        assertEquals("https://chat.sdkhost.example/index.html?game_appid=1001&channel=huosu&visitor_id=u1&visitor_name=%E5%8B%87%E8%80%85&extra="
                + Uri.encode(extra), url.toString());
        // Decoding the extra query parameter must give back exactly the JSON handed to the
        // activity.
        assertEquals(chat.getStringExtra("jsonStr"), new String(Base64.decode(url.getQueryParameter("extra"), Base64.DEFAULT)));
        assertTrue(chat.getStringExtra("jsonStr").contains("\"game_name\":\"狂暴\""));

        // With `getChatUrl` on, the same script call opens an `ACTION_VIEW` intent instead, with
        // the role fields as plain query parameters.
        APPConfig.getInstance().getBaseConfig().add("getChatUrl", true);
        game.nativeAndroid.callScript("10004", ROLE);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://chat.sdkhost.example/index.html?channel=huosu&game_appid=1001&role_id=r7&role_name=%E5%8B%87%E8%80%85"
                + "&server_id=12&server_name=%E4%B8%80%E5%8C%BA&uid=u1", browser.getDataString());
        // The config singleton outlives this test, so the flag is set back for later tests.
        APPConfig.getInstance().getBaseConfig().add("getChatUrl", false);
    }

    @Test
    public void cancellationOpensPageThatClosesAndEndsAppThenLogsOut() throws Exception {
        MainActivity game = ChannelLoginTest.loggedInGame("u4003").get();
        game.nativeAndroid.callScript("Req_apiCancelAccount", ROLE);
        // Checked straight after the call without waiting, so the logout is logged synchronously
        // by the cancel request.
        assertTrue(logged("GHZ", "登出成功"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        CancellationActivity page = Robolectric.buildActivity(CancellationActivity.class, intent).setup().get();
        assertEquals("https://cdn.sdkhost.example/cancellation/index.html?uid=u1&role_name=%E5%8B%87%E8%80%85&level=30&server_id=12&server_name=%E4%B8%80%E5%8C%BA"
                + "&game_id=1001&channel=huosu&extend=", shadowOf(web(page)).getLastLoadedUrl());
        // The page exposes its bridge to JavaScript under the name `logoutWebview`; `webFinish`
        // only closes the page.
        AndroidInterfaceWeb bridge = (AndroidInterfaceWeb) shadowOf(web(page)).getJavascriptInterface("logoutWebview");
        bridge.webFinish();
        assertTrue(page.isFinishing());

        // A second page is built from the same intent because the first is already finishing.
        CancellationActivity second = Robolectric.buildActivity(CancellationActivity.class, intent).setup().get();
        try {
            ((AndroidInterfaceWeb) shadowOf(web(second)).getJavascriptInterface("logoutWebview")).logoutSuccess();
            fail("a cancelled account ends the app");
        } catch (ExitCalled e) {
            assertTrue(second.isFinishing());
        }

        // An empty role body must not start the cancellation page.
        game.nativeAndroid.callScript("Req_apiCancelAccount", "");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
