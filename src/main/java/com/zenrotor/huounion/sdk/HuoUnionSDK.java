/*
 * Shared singleton holding the union state that HuoUnionHelper.init fills and the fetcher classes
 * read. That state is the game activity and its callback, the channel's activity listener, the
 * user token and the parsed union config. Only code in this package can call init, and
 * getGameCallback returns null before it runs. The config is parsed on first request and then
 * cached.
 */
package com.zenrotor.huounion.sdk;

import android.app.Activity;
import android.content.Context;

import com.zenrotor.huounion.sdk.domain.pojo.UserToken;
import com.zenrotor.huounion.sdk.plugin.IActivityListener;
import com.zenrotor.huounion.sdk.plugin.IHuoUnionSDKCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The union's state: the game activity and callback, the channel's activity listener, the
 * logged-in user and the union config (the asset huounion_config.json).
 */
public class HuoUnionSDK {
    private static final String CONFIG_FILE = "huounion_config.json";
    private static final HuoUnionSDK instance = new HuoUnionSDK();
    /**
     * Kept as an Activity because the lifecycle filter compares it by identity and the exit dialog
     * is built on it.
     */
    private Activity context;
    private IHuoUnionSDKCallback gameCallback;
    private IActivityListener activityListener;
    private UserToken userToken;
    private JSONObject config;

    public static HuoUnionSDK getInstance() {
        return instance;
    }

    void init(Activity context, IHuoUnionSDKCallback gameCallback) {
        this.context = context;
        this.gameCallback = gameCallback;
    }

    public Activity getContext() {
        return context;
    }

    public IHuoUnionSDKCallback getGameCallback() {
        return gameCallback;
    }

    public IActivityListener getActivityListener() {
        return activityListener;
    }

    public void setActivityListener(IActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    public UserToken getUserToken() {
        return userToken;
    }

    public void setUserToken(UserToken userToken) {
        this.userToken = userToken;
    }

    public int getCurrentPlatform() {
        // Uses the stored activity, so it needs init first; a missing platform key gives 0.
        return getConfig(context).optInt("platform");
    }

    /**
     * Synchronized so that concurrent first calls parse the asset only once; after a success, any
     * context argument is ignored. A missing or malformed asset throws IllegalStateException and
     * leaves config null, so the next call tries again.
     */
    public synchronized JSONObject getConfig(Context context) {
        if (config == null) {
            try {
                InputStream in = context.getAssets().open(CONFIG_FILE);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException("union config " + CONFIG_FILE, e);
            }
        }
        return config;
    }
}
