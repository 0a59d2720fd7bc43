/*
 * Tests the channel login flow through a box app, registered in the package manager, whose answers
 * arrive as new intents to MainActivity. Results are followed into the GHZ log, the APPData
 * username, the base config token and messages sent to the game script. Other tests cover login
 * before init, cancellation and no network, logout and account switch, the agreement reset that
 * exits, the back-key exit dialogs, lifecycle forwarding into the channel SDK's log, and the
 * mapping of channel codes to game codes.
 */
package com.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.sh.activity.main.MainActivity;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.talvalio.sdk.ChannelSdkContext;
import com.talvalio.sdk.ChannelSdkListener;
import com.talvalio.sdk.SdkFunction;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.zenrotor.huounion.sdk.HuoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChannelLoginTest extends AppTestBase {
    /**
     * Registers an activity that handles VIEW intents for the box scheme and host, so a login link
     * resolves as if the box app were installed.
     */
    static void installBox() throws Exception {
        ComponentName box = new ComponentName("com.panda.box", "com.panda.box.MainActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(box);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("scheme");
        filter.addDataAuthority("pandabox", null);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(box, filter);
    }

    /**
     * Removes that activity again, so links no longer resolve to the box.
     */
    static void removeBox() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(new ComponentName("com.panda.box", "com.panda.box.MainActivity"));
    }

    /**
     * Simulates the box's reply: a login jump carrying result text and user id, sent as a new
     * intent, then idled so the handler runs. game_account is "acc-" + userId, for example
     * "acc-u2002".
     */
    static void boxAnswers(ActivityController<MainActivity> game, String resultDesc, String userId) {
        game.newIntent(new Intent().putExtra("jump_type", "login").putExtra("resultDesc", resultDesc)
                .putExtra("user_id", userId).putExtra("game_account", "acc-" + userId));
        idle();
    }

    /**
     * Logs in through the game box client as the script asks, the box answering userId.
     */
    static ActivityController<MainActivity> loggedInGame(String userId) throws Exception {
        installBox();
        ActivityController<MainActivity> game = launchGame();
        // This script request is what starts the box login link.
        game.get().nativeAndroid.callScript("ReqGetUserName2", "");
        boxAnswers(game, "登录成功", userId);
        // Clears the box link started by this login, so a test sees only activities it starts
        // afterwards.
        shadowOf(game.get()).clearNextStartedActivities();
        return game;
    }

    @Test
    public void loginThroughBoxClientEndsInCode0AndReloadsGame() throws Exception {
        installBox();
        ActivityController<MainActivity> controller = launchGame();
        MainActivity game = controller.get();
        game.nativeAndroid.callScript("ReqGetUserName2", "");
        // Login opens the box through a VIEW link that names the jump type and the game's own
        // package and activity, which the box answers.
        Uri link = shadowOf(game).getNextStartedActivity().getData();
        assertEquals("scheme://pandabox?jump_type=login&package_name=com.jw.sdk.kuangbao_all"
                + "&class_name=com.sh.activity.main.MainActivity", link.toString());
        // The box answers by starting the named activity, so another app must be able to.
        assertTrue(game.getPackageManager().getActivityInfo(new ComponentName(
                link.getQueryParameter("package_name"), link.getQueryParameter("class_name")), 0).exported);

        // On success the test expects two GHZ log lines, the username stored, the token set to
        // "huosu", the id sent back under ResGetUserName2, one reload, and a view showing account
        // text.
        boxAnswers(controller, "登录成功", "u1001");
        assertTrue(logged("GHZ", "登陆成功:u1001"));
        assertTrue(logged("GHZ", "渠道实名认证未开启"));
        assertEquals("u1001", APPData.getInstance().getUsername());
        assertEquals("huosu", APPConfig.getInstance().getBaseConfig().getString("token"));
        List<String> names = sent(game.nativeAndroid, "ResGetUserName2");
        // Only the last ResGetUserName2 is checked, since earlier sends may carry another name.
        assertEquals("u1001", names.get(names.size() - 1));
        // Exactly one reload, so a successful login must not reload the game twice.
        assertEquals(1, sent(game.nativeAndroid, "ResReLoadGame").size());
        assertTrue(texts(game.getWindow().getDecorView()).contains("账号"));
    }

    /**
     * Login before the channel SDK is inited reports code 1 straight away. A CANCEL answer logs a
     * failure and keeps the default username "ceshi". With no network a request logs exactly one
     * more failure, yet still opens the box link once.
     */
    @Test
    public void cancelNoNetworkAndLoginBeforeInitEndInCode1() throws Exception {
        final List<String> results = new ArrayList<String>();
        // A plain activity with its own listener, so only results of these direct SDK calls are
        // captured.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSdkContext.init(plain, new ChannelSdkListener() {
            @Override
            public void onResult(int code, String msg, HashMap<String, Object> paras) {
                results.add(code + ":" + msg);
            }
        });
        SdkFunction.login(plain);
        assertEquals("[1:init failed]", results.toString());

        installBox();
        ActivityController<MainActivity> controller = launchGame();
        controller.get().nativeAndroid.callScript("ReqGetUserName2", "");
        boxAnswers(controller, "CANCEL", null);
        assertTrue(logged("GHZ", "登陆失败:login failed"));
        assertEquals("ceshi", APPData.getInstance().getUsername());

        // A null active network makes connectivity checks see the device as offline.
        shadowOf((ConnectivityManager) plain.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Counting before and after isolates the failures caused by this one request.
        int failures = count("登陆失败");
        controller.get().nativeAndroid.callScript("ReqGetUserName3", "");
        assertEquals(failures + 1, count("登陆失败"));
        // The box link starts once, and no second activity follows it.
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getDataString().contains("jump_type=login"));
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Counts GHZ lines containing text; a line that contains it twice still counts once.
     */
    private static int count(String text) {
        int count = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("GHZ")) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    /**
     * After login, changing account logs out, restores "ceshi" and reloads the game a second time.
     * A plugin accountSwitch logs out once more. ext1 "resetAgreement" clears the stored agreement
     * and exits with status 0.
     */
    @Test
    public void logoutSwitchAndResetAgreement() throws Exception {
        MainActivity game = loggedInGame("u2002").get();
        game.nativeAndroid.callScript("Req_apiChangeAccount", "{\"ext1\":\"\"}");
        assertEquals(1, count("登出成功"));
        assertEquals("ceshi", APPData.getInstance().getUsername());
        assertEquals(2, sent(game.nativeAndroid, "ResReLoadGame").size());

        ChannelSdkManager.getInstance().getPlugin().accountSwitch(game);
        assertEquals(2, count("登出成功"));

        // commit writes synchronously, so the flag is stored before the reset reads it.
        game.getSharedPreferences("conf", Context.MODE_PRIVATE).edit().putString("ProtectionAgreement", "1").commit();
        try {
            // The reset calls System.exit, which the base class's security manager turns into
            // ExitCalled; otherwise the test JVM would stop here.
            game.nativeAndroid.callScript("Req_apiChangeAccount", "{\"ext1\":\"resetAgreement\"}");
            fail("resetting the agreement ends the app");
        } catch (ExitCalled e) {
            assertEquals(0, e.status);
        }
        // Reads "0" after the exit, so the flag is cleared before exit is called.
        assertEquals("0", game.getSharedPreferences("conf", Context.MODE_PRIVATE).getString("ProtectionAgreement", null));
    }

    /**
     * With the channel listener in place, back shows the channel's confirm dialog: negative
     * cancels, and positive finishes the activity and exits. With the listener cleared, back falls
     * through to the union's own exit dialog.
     */
    @Test
    public void backKeyUsesChannelExitOrUnionDefaultExit() throws Exception {
        MainActivity game = startGame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        try {
            // idle runs any posted exit work, so ExitCalled may come from the click or from the
            // idle.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            fail("confirming the exit ends the app");
        } catch (ExitCalled e) {
            assertTrue(game.isFinishing());
        }

        // A null listener leaves no channel exit, so back uses the union's default dialog.
        HuoUnionSDK.getInstance().setActivityListener(null);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog unionExit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(unionExit).getTitle().toString());
        assertEquals("取消", unionExit.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    /**
     * Drives the activity through pause to resume, a new intent and an activity result. Each step
     * must appear under the channel SDK's log tag.
     */
    @Test
    public void lifecycleReachesPandaSdk() throws Exception {
        ActivityController<MainActivity> controller = launchGame();
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent());
        Intent request = new Intent("com.example.PICK");
        controller.get().startActivityForResult(request, 7);
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        // -1 is Activity.RESULT_OK, so the forwarded result is logged as "7,-1".
        for (String event : new String[]{"onPause", "onStop", "onRestart", "onResume", "onNewIntent", "onActivityResult 7,-1"}) {
            assertTrue(event, logged("PandaSDK", event));
        }
    }

    /**
     * In call order, channel login 1 becomes 0 and 2 becomes 1, and channel pay 1 becomes 3 and 2
     * becomes 4, so the listener sees 0, 1, 3, 4.
     */
    @Test
    public void channelCodesMapToGameCodes() {
        final List<Integer> codes = new ArrayList<Integer>();
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSdkContext.init(plain, new ChannelSdkListener() {
            @Override
            public void onResult(int code, String msg, HashMap<String, Object> paras) {
                codes.add(code);
            }
        });
        ChannelSdkManager manager = ChannelSdkManager.getInstance();
        manager.onChannelLogined(1, "ok", null);
        manager.onChannelLogined(2, "failed", null);
        manager.onChannelPay(1, null, null);
        manager.onChannelPay(2, null, null);
        assertEquals("[0, 1, 3, 4]", codes.toString());
    }
}
