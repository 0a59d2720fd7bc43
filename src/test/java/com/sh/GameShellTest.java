/*
 * Robolectric tests drive MainActivity's start-up and update path against the local update server:
 * the remote config, the base-version zip, hot-update zips and bsdiff patches, and the fix-game
 * request. Each test first publishes server content, then starts the game, then sends script
 * requests through game.nativeAndroid. It then waits for the matching replies or log lines and
 * checks the files under APPConfig's game, base-version and parent directories.
 * APPConfig.getInstance() is shared across these steps, so a test that changes its base config
 * sets the value back before it ends.
 */
package com.sh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sh.activity.main.MainActivity;
import com.sh.common.FileTool;
import com.sh.config.APPConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GameShellTest extends AppTestBase {
    private static final String MAIN_JS = "/js/main.min.js";

    /**
     * Returns once at least count messages with this name have gone out through
     * game.nativeAndroid. Tests pass 2 after a second request so that the earlier reply does not
     * satisfy the wait.
     */
    private static void waitSent(final MainActivity game, final String name, final int count) throws Exception {
        waitFor(name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent(game.nativeAndroid, name).size() >= count;
            }
        });
    }

    /**
     * Serves json as UTF-8 bytes at channel/huosu.json. Every test that expects version 1.0.1 or a
     * patch calls this before the activity is built, so the content is there when the app asks for
     * it.
     */
    private static void remoteConfig(String json) throws Exception {
        serve("channel/huosu.json", json.getBytes("UTF-8"));
    }

    /**
     * Counts the guhuozai log lines that start with the base-version prefix. The retry tests
     * expect one such line per download or unzip attempt, so four attempts give 4.
     */
    private static int streams() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("guhuozai")) {
            count += item.msg.startsWith("更新基础版本号:") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void scriptRequestsAnswerConfigStartLoginAndOpenExt1() throws Exception {
        MainActivity game = startGame();
        // An empty payload is enough for ReqGetUserData; the reply is a JSON string whose gameName
        // is checked.
        game.nativeAndroid.callScript("ReqGetUserData", "");
        assertEquals("狂暴", new JSONObject(sent(game.nativeAndroid, "ResGetUserData").get(0)).getString("gameName"));

        // No box client is installed in this test, so the call ends in the download-offer dialog
        // rather than a login. idle() lets that dialog be posted first.
        game.nativeAndroid.callScript("ReqGetUserName3", "");
        idle();
        assertEquals("未安装游戏盒子客户端，是否前往下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Code 10003 opens its ext1 value as an ACTION_VIEW intent; the started intent is read
        // back from the activity shadow.
        game.nativeAndroid.callScript("10003", "{\"ext1\":\"https://forum.game.example/t/1\"}");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://forum.game.example/t/1", view.getDataString());
    }

    @Test
    public void newerBaseVersionIsDownloadedWithProgressThenGameShows() throws Exception {
        remoteConfig("{\"baseVersion\":\"1.0.1\",\"appVersion\":4}");
        serve("baseVersion/1.0.1.zip", zip("js/main.min.js", "main 1.0.1", "resourceVersion.json", "{\"version\":\"1.0.1\"}"));
        final List<View> shown = new ArrayList<View>();
        // The callbacks are registered before the activity is built so the hierarchy listener is
        // on the content view before MainActivity adds anything. The first child added is the
        // progress view, which later gets replaced by the game.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new LifecycleAdapter() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        shown.add(child);
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }
        });
        // setup() runs create, start and resume; the download and unzip then continue while
        // waitFor polls showsGame.
        final MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the game view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsGame(game);
            }
        });
        // The progress view stays reachable through the shown list after it leaves the screen, so
        // its last state can still be read.
        ProgressBar bar = shown.get(0).findViewById(R.id.bar);
        TextView text = shown.get(0).findViewById(R.id.txt_bar);
        assertTrue(bar.getProgress() > 50);
        // The served zip has two entries (main.min.js and resourceVersion.json), so the last unzip
        // step reads 2/2.
        assertEquals("解压-2/2", text.getText().toString());
        APPConfig config = APPConfig.getInstance();
        assertEquals("main 1.0.1", FileTool.readFile(config.getGameDir() + MAIN_JS));
        assertEquals("main 1.0.1", FileTool.readFile(config.getBaseVersionDir() + MAIN_JS));
        assertTrue(FileTool.readFile(config.getGameParentDir() + "/config").contains("\"baseVersion\":\"1.0.1\""));
        // tmp.zip must not remain in the base-version directory after the unzip succeeds.
        assertFalse(new File(config.getBaseVersionDir() + "/tmp.zip").exists());
    }

    /**
     * Gives empty bodies for the callbacks so that the anonymous subclass above only has to supply
     * onActivityPostCreated.
     */
    private abstract static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    @Test
    public void updateServerDownUsesLocalConfig() throws Exception {
        // With the update server stopped, no remote config can be fetched, and the base version
        // stays at the locally bundled 1.0.0.
        UPDATE_SERVER.stop();
        startGame();
        assertEquals("1.0.0", APPConfig.getInstance().getBaseConfig().getString("baseVersion"));
    }

    @Test
    public void missingBaseZipIsTriedFourTimesThenTipShows() throws Exception {
        // The config names 1.0.1, but no zip is served for it, so each download attempt fails.
        remoteConfig("{\"baseVersion\":\"1.0.1\",\"appVersion\":4}");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "下载基础版本失败次数过多".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly four attempts are logged before the tip shows.
        assertEquals(4, streams());
    }

    @Test
    public void badBaseZipIsTriedFourTimesThenTipShows() throws Exception {
        remoteConfig("{\"baseVersion\":\"1.0.1\",\"appVersion\":4}");
        // The bytes are served, so the download itself succeeds, but they are not a zip; here it
        // is the unzip that fails four times.
        serve("baseVersion/1.0.1.zip", "not a zip".getBytes("UTF-8"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "解压基础版本失败次数过多".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(4, streams());
    }

    @Test
    public void hotUpdateDownloadsUnzipsReportsProgressAndStoresVersion() throws Exception {
        remoteConfig("{\"baseVersion\":\"1.0.0\",\"appVersion\":4}");
        serve("zips/1.0.2/1.0.2.zip", zip("js/main.min.js", "main 1.0.2"));
        MainActivity game = startGame();
        // The padded " 1.0.2\n" still resolves to zips/1.0.2/1.0.2.zip, and the finish reply
        // reports the bare 1.0.2.
        game.nativeAndroid.callScript("ReqGetVersion", " 1.0.2\n");
        waitSent(game, "ResVersionFinish", 1);
        APPConfig config = APPConfig.getInstance();
        assertEquals("main 1.0.2", FileTool.readFile(config.getGameDir() + MAIN_JS));
        assertEquals("1.0.2", sent(game.nativeAndroid, "ResVersionFinish").get(0));
        // The regex maps every "<digits>.0" to 10.0, so the check does not depend on the actual
        // percent figures. For example, "下载_37.0_100.0" becomes "下载_10.0_10.0".
        assertEquals("下载_10.0_10.0", sent(game.nativeAndroid, "ResVersionUpdate").get(0).replaceAll("\\d+\\.0", "10.0"));
        assertTrue(FileTool.readFile(config.getGameParentDir() + "/config").contains("\"version\":\"1.0.2\""));
        // The downloaded archive must not be left in the game directory under the version's name.
        assertFalse(new File(config.getGameDir() + "/1.0.2").exists());

        int updates = sent(game.nativeAndroid, "ResVersionUpdate").size();
        // Asking again for the version now stored still gets a finish reply, but it sends no new
        // progress messages.
        game.nativeAndroid.callScript("ReqGetVersion", "1.0.2");
        waitSent(game, "ResVersionFinish", 2);
        assertEquals(updates, sent(game.nativeAndroid, "ResVersionUpdate").size());
    }

    /**
     * Wraps the patch bytes as one zip entry named after the game file it targets. close() writes
     * the central directory, which toByteArray needs for a readable zip.
     */
    private static byte[] patchZip(String name, byte[] patch) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name));
        zip.write(patch);
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void patchUpdateAppliesBsdiffPatchesByteForByte() throws Exception {
        // patch:true makes the app request zips/<version>/<version>.patch instead of the .zip.
        remoteConfig("{\"baseVersion\":\"1.0.0\",\"appVersion\":4,\"patch\":true}");
        byte[] old = "console.log(\"main 1.0.0\");\n".getBytes("UTF-8");
        // A fixed seed of 7 keeps the 20000 random bytes the same on every run. Copying the old
        // script in at offset 100 gives bsdiff a region to match.
        byte[] updated = new byte[20000];
        new Random(7).nextBytes(updated);
        System.arraycopy(old, 0, updated, 100, old.length);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, updated, patch);
        serve("zips/1.0.3/1.0.3.patch", patchZip("js/main.min.js", patch.toByteArray()));
        MainActivity game = startGame();
        game.nativeAndroid.callScript("ReqGetVersion", "1.0.3");
        waitSent(game, "ResVersionFinish", 1);
        // The patched file must equal the target bytes exactly, not just in length.
        assertArrayEquals(updated, Files.readAllBytes(new File(APPConfig.getInstance().getGameDir() + MAIN_JS).toPath()));
    }

    @Test
    public void badPatchIsReportedAndLeavesTheGameFile() throws Exception {
        remoteConfig("{\"baseVersion\":\"1.0.0\",\"appVersion\":4,\"patch\":true}");
        // The entry starts with the bsdiff magic but is followed by text, so applying it fails on
        // the header.
        serve("zips/1.0.4/1.0.4.patch", patchZip("js/main.min.js", "BSDIFF40 broken".getBytes("UTF-8")));
        MainActivity game = startGame();
        game.nativeAndroid.callScript("ReqGetVersion", "1.0.4");
        waitFor("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failure is seen only through this guhuozai log line, which carries the entry
                // name and the IOException.
                return logged("guhuozai", "失败:7,js/main.min.js,java.io.IOException: bad patch header");
            }
        });
        assertTrue(sent(game.nativeAndroid, "ResVersionFinish").isEmpty());
        // The failed patch leaves main.min.js with its 1.0.0 content, and no finish reply is sent.
        assertEquals("console.log(\"main 1.0.0\");\n", FileTool.readFile(APPConfig.getInstance().getGameDir() + MAIN_JS));
    }

    @Test
    public void fixGameRestoresBaseFilesAndVersionOrDeepFixDeletesConfig() throws Exception {
        MainActivity game = startGame();
        APPConfig config = APPConfig.getInstance();
        // Three game files and the stored version are changed so that each one shows whether
        // ReqFixGame restored it from the base files.
        FileTool.writeFile("broken", config.getGameDir() + MAIN_JS);
        FileTool.writeFile("broken", config.getGameDir() + "/cfgdata/config0.json");
        FileTool.writeFile("broken", config.getGameDir() + "/resourceVersion.json");
        config.updateVersion("1.0.9");
        game.nativeAndroid.callScript("ReqFixGame", "");
        assertEquals("console.log(\"main 1.0.0\");\n", FileTool.readFile(config.getGameDir() + MAIN_JS));
        assertEquals("{\"id\": 0, \"name\": \"item\"}\n", FileTool.readFile(config.getGameDir() + "/cfgdata/config0.json"));
        assertEquals("{\"version\": \"1.0.0\"}\n", FileTool.readFile(config.getGameDir() + "/resourceVersion.json"));
        assertEquals("1.0.0", config.getBaseConfig().getString("version"));
        assertEquals(1, sent(game.nativeAndroid, "ResFixGame").size());

        // With deepFix set, ReqFixGame deletes the parent config and ends the process with status
        // 1. Here that ends in ExitCalled rather than a real exit.
        config.getBaseConfig().add("deepFix", true);
        try {
            game.nativeAndroid.callScript("ReqFixGame", "");
            fail("deep fix ends the app");
        } catch (ExitCalled e) {
            assertEquals(1, e.status);
        }
        assertFalse(new File(config.getGameParentDir() + "/config").exists());
        // The base config is shared through APPConfig.getInstance(), so deepFix is cleared to keep
        // it from reaching later calls.
        config.getBaseConfig().add("deepFix", false);
    }
}
