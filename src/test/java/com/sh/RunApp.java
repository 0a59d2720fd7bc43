/*
 * Walks through a first launch under Robolectric and prints the text of each screen. It accepts
 * the agreement dialog, then answers the permission notice, then grants the requested permissions.
 * The intent the gate starts is used to build MainActivity, and the test waits until the game view
 * shows before printing the game state and each message sent to the script.
 */
package com.sh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.jw.sdk.kuangbao_all.MyFirstActivity;
import com.sh.activity.main.MainActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a first launch on a device goes (MyApp, the launch gate,
 * then the game) and prints what each screen shows. Not a test: run it with
 * mvn -B -q test -Dtest=RunApp
 */
public class RunApp extends AppTestBase {
    private static void print(String screen, CharSequence shows) {
        System.out.println("== " + screen + " ==\n" + shows);
    }

    @Test
    public void run() throws Exception {
        MyFirstActivity gate = Robolectric.buildActivity(MyFirstActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        print("launch gate: agreement", texts(agreement.getWindow().getDecorView()));
        // Accepting the agreement brings up the permission notice as the latest AlertDialog.
        agreement.findViewById(R.id.fx_btn_realname_ok).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        print("launch gate: permission notice", texts(notice.getWindow().getDecorView()));
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Request code 123, with one result per requested permission; 0 is PERMISSION_GRANTED. The
        // gate's own permission request does not supply these results here, so the test passes
        // them in directly.
        gate.onRequestPermissionsResult(123, shadowOf(gate).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        // Runs the main looper 200 ms ahead so the gate's delayed start of the next activity
        // happens.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(gate).getNextStartedActivity();
        final MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("the game view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsGame(game);
            }
        });
        print("game (" + game.nativeAndroid.getState() + ")", texts(game.getWindow().getDecorView()));
        StringBuilder sent = new StringBuilder();
        for (String[] message : game.nativeAndroid.getSentMessages()) {
            // Each sent message is printed as its name followed by its payload.
            sent.append(message[0]).append(' ').append(message[1]).append('\n');
        }
        print("sent to the game script", sent);
    }
}
