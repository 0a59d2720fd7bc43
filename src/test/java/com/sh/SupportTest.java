/*
 * Robolectric tests for the app's supporting pieces: the web login bridge, `GameLog` output and
 * file logging, the pay log's debug gate and `JsonUtils` fallbacks, permission requests with the
 * system-settings dialog, and crash-report tags. `GameLog`'s enabled flag and the pay config's
 * debug flag are shared global state. The tests switch them on and set them back off so that other
 * tests see quiet logs.
 */
package com.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.util.Log;

import com.game.sdk.log.GameLog;
import com.sh.activity.main.MainActivity;
import com.sh.common.PermissionsUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.zenrotor.huounion.sdk.pay.RKCommonJsForLlq;
import com.zenrotor.huounion.sdk.user.storage.UserDbManager;

import cn.valnonix.paysdk.servicebase.bean.PayResult;
import cn.valnonix.paysdk.servicebase.tools.ChannelTools;
import cn.valnonix.paysdk.servicebase.tools.common.JsonUtils;
import cn.valnonix.paysdk.servicebase.tools.common.L;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class SupportTest extends AppTestBase {
    /**
     * Order matters: the grant results passed later line up index by index with these names.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Test
    public void webLoginBridgeFinishesPageSavesAccountAndLogsIn() throws Exception {
        startGame();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        final RKCommonJsForLlq bridge = new RKCommonJsForLlq(page);
        // The bridge is called from its own thread, as a JavaScript call would be. `join` then
        // `idle` let the main-looper work it posts run before the asserts.
        Thread javaScript = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.loginSuccess("m9", "token9", "name9", "pw9");
            }
        });
        javaScript.start();
        javaScript.join();
        idle();
        assertTrue(page.isFinishing());
        assertTrue(logged("GHZ", "登陆成功:m9"));
        // The account must be stored as user name, password and platform 1 under its mem_id.
        Cursor row = UserDbManager.getInstance().getReadableDatabase()
                .rawQuery("SELECT user_name, password, platform FROM user WHERE mem_id = ?", new String[]{"m9"});
        assertTrue(row.moveToFirst());
        assertEquals("name9|pw9|1", row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        row.close();
    }

    /**
     * On Android two runtime frames stand above GameLog's caller, on the JVM one: calling through
     * this method keeps the caller at GameLog's stack depth.
     */
    private static void gameLog(int level) {
        // The Log constants run from VERBOSE 2 to ASSERT 7; any other value, such as 0, prints the
        // JSON and XML samples.
        switch (level) {
            case Log.VERBOSE:
                GameLog.verbose("v");
                break;
            case Log.DEBUG:
                GameLog.debug("d");
                break;
            case Log.INFO:
                GameLog.info("t", "i", 2);
                break;
            case Log.WARN:
                GameLog.warn("w");
                break;
            case Log.ERROR:
                GameLog.error("e");
                break;
            case Log.ASSERT:
                GameLog.assertion("a");
                break;
            default:
                GameLog.printJson("json", "{\"a\":{\"b\":1}}");
                GameLog.printXml("xml", "<a><b>1</b></a>");
        }
    }

    @Test
    public void gameLogPrintsOnlyWhenEnabledWithCallerHeader() throws Exception {
        // Clearing first means only this test's lines are counted under the file-name tag.
        ShadowLog.clear();
        gameLog(Log.DEBUG);
        // `GameLog` is off by default, so the debug call prints nothing.
        assertTrue(ShadowLog.getLogsForTag("SupportTest.java").isEmpty());

        GameLog.setEnabled(true);
        // The `finally` block turns logging off again even if an assertion fails, since the flag
        // is global.
        try {
            for (int level = Log.VERBOSE; level <= Log.ASSERT; level++) {
                gameLog(level);
            }
            gameLog(0);
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("SupportTest.java");
            // Six levels plus the default case give only five lines under this file's tag: INFO
            // logs under its own tag "t", and the default case logs under "json" and "xml".
            assertEquals(5, items.size());
            for (int i = 0; i < items.size(); i++) {
                // Expected types trace as i=0→2 (VERBOSE), i=1→3 (DEBUG), then skip INFO so that
                // i=2→5 (WARN), i=3→6 (ERROR), i=4→7 (ASSERT).
                assertEquals(i < 2 ? Log.VERBOSE + i : Log.WARN + i - 2, items.get(i).type);
                // The header names the test method with its first letter upper-cased, plus the
                // file and line, followed by the one-word message.
                assertTrue(items.get(i).msg, items.get(i).msg.matches("\\[ \\(SupportTest\\.java:\\d+\\)#GameLogPrintsOnlyWhenEnabledWithCallerHeader \\] \\w"));
            }
            // Extra arguments to `info` are listed one per line as `Param[n] = value` after the
            // header.
            assertTrue(ShadowLog.getLogsForTag("t").get(0).msg.endsWith("] \nParam[0] = i\nParam[1] = 2\n"));
            // JSON is pretty-printed with four-space indents.
            assertTrue(ShadowLog.getLogsForTag("json").get(0).msg.endsWith("\n{\n    \"a\": {\n        \"b\": 1\n    }\n}"));
            assertTrue(ShadowLog.getLogsForTag("xml").get(0).msg.contains("<a>\n    <b>1</b>\n</a>"));

            File dir = Files.createTempDirectory("gamelog").toFile();
            // Two calls to the same file leave two lines, so `logFile` appends rather than
            // overwrites.
            GameLog.logFile("file", dir, "game.log", "first");
            GameLog.logFile("file", dir, "game.log", "second");
            List<String> lines = Files.readAllLines(new File(dir, "game.log").toPath());
            assertEquals(2, lines.size());
            assertTrue(lines.get(1).endsWith("second"));
        } finally {
            GameLog.setEnabled(false);
        }
    }

    @Test
    public void payLogPrintsOnlyInDebugAndJsonUtilsRoundTripsAndDefaults() throws Exception {
        ChannelTools.getInstance().init(RuntimeEnvironment.getApplication());
        // With debug not set in the pay config, `L` prints nothing.
        L.i("quiet line");
        ChannelTools.getInstance().getConfig().put("debug", true);
        L.i("pay", "loud line");
        // The "%" in the text checks that the message is printed verbatim; the throwable's message
        // and class follow it.
        L.e("rate 5% off", new IllegalStateException("boom"));
        ChannelTools.getInstance().getConfig().put("debug", false);
        StringBuilder printed = new StringBuilder();
        // All messages are joined so the checks hold whatever tags `L` uses.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            printed.append(item.msg);
        }
        assertFalse(printed.toString().contains("quiet line"));
        assertTrue(printed.toString().contains("pay:loud line"));
        assertTrue(printed.toString().contains("rate 5% off, boom : java.lang.IllegalStateException: boom"));

        PayResult paid = new PayResult(Collections.singletonMap("resultStatus", "9000"));
        assertEquals("9000", JsonUtils.fromJson(JsonUtils.toJson(paid), PayResult.class).getResultStatus());
        // Malformed JSON yields null instead of an exception.
        assertNull(JsonUtils.fromJsonTryException("{bad", PayResult.class));
        // Each opt helper falls back to "", 0 or null on empty, invalid or null input rather than
        // throwing.
        assertEquals("", JsonUtils.optString("", "a"));
        assertEquals(0, JsonUtils.optInt("not json", "a"));
        assertEquals(7, JsonUtils.optInt("{\"a\":7}", "a"));
        assertNull(JsonUtils.optJSONObject("{bad"));
        assertNull(JsonUtils.getJsonArray(null));
    }

    /**
     * Records every listener callback in call order; a denied list is recorded as its array text.
     */
    private static final class Answers implements PermissionsUtils.IPermissionsResult {
        final List<String> list = new ArrayList<String>();

        @Override
        public void passPermissons() {
            list.add("pass");
        }

        @Override
        public void forbitPermissons() {
            list.add("forbid");
        }

        @Override
        public void onForbitPermissons(String[] permissionsName) {
            list.add(Arrays.toString(permissionsName));
        }
    }

    @Test
    public void permissionRequestsReachTheListenerAndSettingsDialogActs() throws Exception {
        MainActivity game = startGame();
        Answers answers = new Answers();
        game.requestPermission(PERMISSIONS, answers);
        // Requests go out with code 100, the code the result calls below must match.
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);
        // Results 0 and -1 are `PERMISSION_GRANTED` and `PERMISSION_DENIED`, so only the second
        // permission is reported as forbidden.
        game.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, -1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        game.requestPermission(PERMISSIONS, answers);
        game.onRequestPermissionsResult(100, new String[0], new int[0]);
        // In order: the denied name, then pass once both are granted, then an empty denied list
        // for the empty result.
        assertEquals("[[android.permission.WRITE_EXTERNAL_STORAGE], pass, []]", answers.list.toString());

        PermissionsUtils.getInstance().showSystemPermissionsSettingDialog(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The dialog's negative button reports `forbitPermissons`, the fourth callback.
        assertEquals("forbid", answers.list.get(3));
        PermissionsUtils.getInstance().showSystemPermissionsSettingDialog(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(game).getNextStartedActivity();
        // The positive button opens this app's details screen in system settings and finishes the
        // activity that showed the dialog.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.jw.sdk.kuangbao_all", settings.getAction() + " " + settings.getDataString());
        assertTrue(game.isFinishing());

        // A dialog is shown on an activity that is then destroyed, before a new one is shown
        // elsewhere.
        ActivityController<Activity> gone = Robolectric.buildActivity(Activity.class).setup();
        PermissionsUtils.getInstance().showSystemPermissionsSettingDialog(gone.get());
        gone.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsUtils.getInstance().showSystemPermissionsSettingDialog(next);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(next.isFinishing());
        // The click must act on the activity of the newest dialog, not the one shown on the
        // destroyed page.
        assertFalse(gone.get().isFinishing());
    }

    @Test
    public void crashReportingIsTaggedWithChannelVersionsAndUser() throws Exception {
        // The served channel config and update zip drive the version part of the crash-report
        // tags.
        serve("channel/huosu.json", "{\"baseVersion\":\"1.0.0\",\"appVersion\":4}".getBytes("UTF-8"));
        serve("zips/1.0.5/1.0.5.zip", zip("js/main.min.js", "main 1.0.5"));
        final MainActivity game = startGame();
        assertEquals("1_huosu", CrashReport.getAppChannel());
        assertEquals("1.0.0_1.0.0", CrashReport.getAppVer());
        assertEquals("ceshi", CrashReport.getUserData(game, "username"));
        game.nativeAndroid.callScript("ReqGetVersion", "1.0.5");
        // The version user data changes only after the update to 1.0.5 finishes in the background,
        // so it is waited for.
        waitFor("the update", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.0.5".equals(CrashReport.getUserData(game, "version"));
            }
        });
    }
}
