/*
 * Checks start-up end to end under Robolectric. Start-up seeds the game files and base config once
 * and picks the channel plugin. The launch gate goes from the agreement dialog and its link pages
 * through the permission request to MainActivity, and declining closes it. The test login screen
 * validates its input. The game screen registers messages and turns display-cutout insets into
 * margins in the base config.
 */
package com.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.widget.TextView;

import com.jw.sdk.kuangbao_all.ChannelActivity;
import com.jw.sdk.kuangbao_all.MyFirstActivity;
import com.sh.activity.launch.TestLaunchActivity;
import com.sh.activity.main.MainActivity;
import com.sh.common.FileTool;
import com.sh.config.APPConfig;
import com.sh.log.LogUtil;
import com.talletra.sdk.HuosuPlugin;
import com.talvalio.sdk.manager.ChannelSdkManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {
    /**
     * The gate test reads index 1 of the last request and answers with 0 (granted) and -1
     * (denied), so this order must match the app's request.
     */
    private static final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    /**
     * None of these files are written by the test body, so they must come from start-up of the
     * test application.
     */
    @Test
    public void appStartSeedsGameFilesOnceLoadsConfigAndInitsChannelSdk() {
        APPConfig config = APPConfig.getInstance();
        String gameDir = config.getGameDir();
        // Exact contents, trailing newline included, so the seeded copy must match byte for byte.
        assertEquals("console.log(\"main 1.0.0\");\n", FileTool.readFile(gameDir + "/js/main.min.js"));
        assertEquals("{\"id\": 1, \"name\": \"monster\"}\n", FileTool.readFile(gameDir + "/cfgdata/config1.json"));
        assertTrue(new File(config.getBaseVersionDir() + "/resource/default.thm.json").isFile());
        assertEquals("1.0.0", config.getBaseConfig().getString("baseVersion"));
        // The configured channel must resolve to HuosuPlugin; any other plugin class fails here.
        assertTrue(ChannelSdkManager.getInstance().getPlugin() instanceof HuosuPlugin);

        // LogUtil.tips shows its text as a toast.
        LogUtil.tips("提示");
        assertEquals("提示", ShadowToast.getTextOfLatestToast());

        // Edits a seeded file and then runs init again. The file still reading "changed" shows
        // that seeding happens only once and does not overwrite later edits.
        FileTool.writeFile("changed", gameDir + "/js/main.min.js");
        config.init(RuntimeEnvironment.getApplication());
        assertEquals("changed", FileTool.readFile(gameDir + "/js/main.min.js"));
    }

    /**
     * First run: an agreement dialog with four links, one of which opens ChannelActivity with a
     * url extra. Accepting stores ProtectionAgreement "1", the notice's negative button leads to
     * the permission request, and the result moves on to MainActivity. A second gate, with the
     * flag now stored, reaches the game with no clicks.
     */
    @Test
    public void launchGateAgreementLinksPermissionsThenGame() {
        MyFirstActivity gate = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView content = agreement.findViewById(R.id.fx_tv_new_rule);
        Spanned text = (Spanned) content.getText();
        String[] links = {"《用户服务协议》", "《隐私保护政策》", "《儿童隐私保护指引》", "《第三方信息共享清单》"};
        // Exactly four clickable spans must exist, and the loop expects getSpans to return them in
        // the order of links.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, spans.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(links[i], text.subSequence(text.getSpanStart(spans[i]), text.getSpanEnd(spans[i])).toString());
        }
        // Index 1 is the second link; its page opens in ChannelActivity with the address in the
        // "url" extra.
        spans[1].onClick(content);
        Intent page = shadowOf(gate).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://privacy.game.example/Privacy.html?channel=1&game=3", page.getStringExtra("url"));

        agreement.findViewById(R.id.fx_btn_realname_ok).performClick();
        // Read with default "0", so an unset flag and a declined one look the same.
        assertEquals("1", gate.getSharedPreferences("conf", Context.MODE_PRIVATE).getString("ProtectionAgreement", "0"));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The accepting button of this notice is the negative one, so BUTTON_NEGATIVE is the
        // button clicked.
        assertEquals("同意", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs posted work so the permission request exists before it is inspected.
        idle();
        assertEquals(PERMISSIONS[1], shadowOf(gate).getLastRequestedPermission().requestedPermissions[1]);
        // One grant and one denial under request code 123 still lead to the game, so the gate
        // moves on even when a permission is refused.
        gate.onRequestPermissionsResult(123, PERMISSIONS, new int[]{0, -1});
        idleFor();
        assertEquals(MainActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());

        // Preferences persist within the test, so with the flag at "1" a new gate goes straight to
        // MainActivity.
        MyFirstActivity later = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        idleFor();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Advances the main looper clock by 200 ms, which also runs tasks posted with a delay up to
     * that long. idle alone runs only tasks already due.
     */
    private static void idleFor() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /**
     * Declining shows a second dialog that reuses the same view ids with new texts. Its next
     * button finishes the gate and leaves ProtectionAgreement at the default "0".
     */
    @Test
    public void launchGateDeclineShowsSecondDialogWhoseCancelClosesIt() {
        MyFirstActivity gate = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.fx_btn_realname_next).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        CharSequence text = ((TextView) second.findViewById(R.id.fx_tv_new_rule)).getText();
        assertTrue(text.toString().startsWith("您需要同意《用户服务协议》"));
        // Joins the title and both button labels with "|", so one assertion checks all three.
        assertEquals("温馨提示|我再想想|取消授权", ((TextView) second.findViewById(R.id.fx_id_real_tip)).getText() + "|"
                + ((TextView) second.findViewById(R.id.fx_btn_realname_ok)).getText() + "|"
                + ((TextView) second.findViewById(R.id.fx_btn_realname_next)).getText());
        second.findViewById(R.id.fx_btn_realname_next).performClick();
        assertTrue(gate.isFinishing());
        assertEquals("0", gate.getSharedPreferences("conf", Context.MODE_PRIVATE).getString("ProtectionAgreement", "0"));
    }

    /**
     * An empty username is rejected with a toast and the screen stays open, and back shows a
     * press-again toast. An unusable platform starts nothing. A valid platform starts MainActivity
     * and stores platform as an int and username in the base config.
     */
    @Test
    public void testLoginScreenOpensGameWithUsernameAndPlatform() {
        TestLaunchActivity login = Robolectric.buildActivity(TestLaunchActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        idleFor();
        assertEquals("没有输入账号", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());

        ((TextView) login.findViewById(R.id.txt_username)).setText("tester");
        ((TextView) login.findViewById(R.id.txt_platform)).setText("99999999999");
        // 99999999999 is above Integer.MAX_VALUE (2147483647), and the test expects it to be
        // rejected with no activity started.
        login.findViewById(R.id.btn_login).performClick();
        idleFor();
        assertEquals("平台号无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        ((TextView) login.findViewById(R.id.txt_platform)).setText("7");
        login.findViewById(R.id.btn_login).performClick();
        idleFor();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Platform must be stored as a number, since getInt has to return 7.
        assertEquals(7, APPConfig.getInstance().getBaseConfig().getInt("platform"));
        assertEquals("tester", APPConfig.getInstance().getBaseConfig().getString("username"));
    }

    /**
     * With the channel file served, starting the game sets the engine url and preload path,
     * registers the ReqGetUserData and 1007 handlers, takes ip from the served file and shows the
     * url text. Cutout insets then become margins in a 1136-wide space.
     */
    @Test
    public void gameScreenStartsEngineRegistersMessagesWritesMarginsAndShowsGame() throws Exception {
        // Placed before launch so that the ip it carries reaches the base config.
        serve("channel/huosu.json", "{\"baseVersion\":\"1.0.0\",\"appVersion\":4,\"ip\":\"s2.game.example\"}".getBytes("UTF-8"));
        MainActivity game = startGame();
        assertEquals("http://game.example/game/index.html", game.nativeAndroid.getGameUrl());
        assertEquals(APPConfig.getInstance().getPreloadPath(), game.nativeAndroid.config.preloadPath);
        assertTrue(game.nativeAndroid.hasInterface("ReqGetUserData") && game.nativeAndroid.hasInterface("1007"));
        assertEquals("s2.game.example", APPConfig.getInstance().getBaseConfig().getString("ip"));
        assertTrue(texts(game.findViewById(android.R.id.content)).contains("Egret game: http://game.example/game/index.html"));

        DisplayMetrics dm = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Scales device pixels into a 1136-pixel-wide space, and each margin is ceil(inset *
        // ratio). For example, on a display 480 pixels wide the ratio is about 2.3667, and the
        // left inset of 40 becomes ceil(94.67) = 95.
        float ratio = 1136f / dm.widthPixels;
        // Insets are left 40, top 20, right 60 and bottom 10, with one bounding rectangle on the
        // left. The four margins are checked against these numbers.
        DisplayCutout cutout = new DisplayCutout(Insets.of(40, 20, 60, 10), new Rect(0, 0, 40, 80), null, null, null);
        // Dispatching on the decor view delivers the insets to whatever inset listener the game
        // screen installed.
        game.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertEquals((int) Math.ceil(40 * ratio), APPConfig.getInstance().getBaseConfig().getInt("screenleftMargin"));
        assertEquals((int) Math.ceil(20 * ratio), APPConfig.getInstance().getBaseConfig().getInt("screenTopMargin"));
        assertEquals((int) Math.ceil(60 * ratio), APPConfig.getInstance().getBaseConfig().getInt("screenrightMargin"));
        assertEquals((int) Math.ceil(10 * ratio), APPConfig.getInstance().getBaseConfig().getInt("screenBottomMargin"));
        assertNotNull(game);
    }
}
