/*
 * Base for the app tests. A static block creates the update server over a fresh temp directory.
 * Before each test, setUp clears the base version, empties the served files, resets and starts the
 * three servers, and installs a security manager that traps exit; allowExit removes it afterwards.
 * Helpers drive the main looper, place files to serve, launch MainActivity and wait for the
 * engine's root view, and read back engine messages, logs and on-screen text.
 */
package com.sh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sh.activity.main.MainActivity;
import com.sh.data.APPData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.PayServer;
import standin.SdkServer;
import standin.UpdateServer;

/**
 * Runs the app under Robolectric with the server stand-ins on the ports its settings name, and
 * turns System.exit into an ExitCalled exception.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Assigned in the static block because creating the temp directory throws a checked exception,
     * which a field initializer cannot handle.
     */
    protected static final UpdateServer UPDATE_SERVER;
    protected static final PayServer PAY_SERVER = new PayServer(18602, "panda-demo-key");
    protected static final SdkServer SDK_SERVER = new SdkServer(18603);

    static {
        try {
            UPDATE_SERVER = new UpdateServer(18601, Files.createTempDirectory("update-server").toFile());
        } catch (Exception e) {
            // Wrapping turns a setup failure into an error when the class is initialized.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The app's singletons outlive a Robolectric test; a new process starts without a base version.
        APPData.getInstance().setBaseVersion(null);
        // Emptying the served root keeps files placed by serve in one test out of the next; the
        // root directory itself stays.
        deleteUnder(UPDATE_SERVER.getRoot());
        PAY_SERVER.reset();
        SDK_SERVER.reset();
        UPDATE_SERVER.start();
        PAY_SERVER.start();
        SDK_SERVER.start();
        // checkPermission allows everything, so only exit is trapped. A plain SecurityManager
        // would refuse ordinary operations the app and tests need.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops System.exit before the JVM ends, so a test can catch
                // ExitCalled and read its status.
                throw new ExitCalled(status);
            }
        });
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    /**
     * Depth-first, so each directory is already empty when delete runs on it. listFiles returns
     * null for a plain file, which ends the recursion; dir itself is not deleted.
     */
    private static void deleteUnder(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteUnder(file);
                file.delete();
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until condition holds, for up to ten seconds.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline. Each round idles the looper, checks the condition, then sleeps 20
        // ms so background threads get time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // fail throws, so a timeout ends the test with the awaited description.
        fail("timed out waiting for " + what);
    }

    protected static void serve(String path, byte[] content) throws Exception {
        File file = new File(UPDATE_SERVER.getRoot(), path);
        // Creates missing parent directories, so nested paths such as channel/huosu.json work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /**
     * Starts MainActivity as the launch gate does and waits until it shows the game view.
     */
    protected static MainActivity startGame() throws Exception {
        return launchGame().get();
    }

    protected static ActivityController<MainActivity> launchGame() throws Exception {
        // setup runs create, start and resume, but the game view may appear later, so the helper
        // then waits for it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        waitFor("the game view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsGame(activity);
            }
        });
        return controller;
    }

    protected static boolean showsGame(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The game counts as shown only when the content frame's first child is the engine's root
        // layout itself, not any other view.
        return content.getChildCount() > 0 && content.getChildAt(0) == activity.nativeAndroid.getRootFrameLayout();
    }

    /**
     * Bodies the app sent to the game script under name, oldest first.
     */
    protected static List<String> sent(EgretNativeAndroid engine, String name) {
        List<String> bodies = new ArrayList<String>();
        for (String[] message : engine.getSentMessages()) {
            // Each message is a name and body pair; only exact name matches are kept, in send
            // order.
            if (message[0].equals(name)) {
                bodies.add(message[1]);
            }
        }
        return bodies;
    }

    protected static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Arguments alternate entry name and UTF-8 content, so the count must be even.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndContents[i]));
            zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so the text may sit inside a longer message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected static String texts(View view) {
        // A TextView adds its text plus a newline and is not searched further. Groups recurse in
        // child order, and other leaves add nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * A SecurityException, because that is what checkExit may throw; status keeps the code passed
     * to System.exit.
     */
    public static class ExitCalled extends SecurityException {
        public final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }
}
