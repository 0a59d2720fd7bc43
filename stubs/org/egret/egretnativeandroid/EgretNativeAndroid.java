/*
 * Stand-in for the Egret native runtime (the engine is not rebuilt here). It keeps the config,
 * shows a root view naming the game URL, keeps the script callbacks the app registers so a run
 * can play the game script's part (callScript), and keeps the messages the app sends to the
 * script so a run can read them (getSentMessages).
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public final Config config = new Config();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<String, INativePlayer.INativeInterface>();
    private final List<String[]> sentMessages = new ArrayList<String[]>();
    private FrameLayout rootFrameLayout;
    private String gameUrl;
    private String state = "created";

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        gameUrl = url;
        rootFrameLayout = new FrameLayout(context);
        rootFrameLayout.setBackgroundColor(Color.BLACK);
        TextView label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setText("Egret game: " + url);
        rootFrameLayout.addView(label);
        state = "running";
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "running";
    }

    public void exitGame() {
        state = "exited";
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String body) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{name, body});
        }
    }

    /**
     * Plays the script: calls the app's callback registered under name.
     */
    public void callScript(String name, String body) {
        interfaces.get(name).callback(body);
    }

    public boolean hasInterface(String name) {
        return interfaces.containsKey(name);
    }

    /**
     * The messages sent to the script, each {name, body}, oldest first.
     */
    public List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            return new ArrayList<String[]>(sentMessages);
        }
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public String getState() {
        return state;
    }

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }
}
