/*
 * Fetches the channel's remote config over HTTP on a pool thread and hands the parsed result, or
 * null, back on the caller's handler thread. A single shared instance serves all callers. httpGet
 * applies a 10-second connect and read timeout and reports any failure as null.
 */
package com.sh.utils;

import android.os.Handler;
import android.os.Message;

import com.sh.activity.MainBaseActivity;
import com.sh.common.FixThreadPool;
import com.sh.common.JSONConfig;
import com.sh.config.APPConfig;
import com.sh.data.APPData;
import com.sh.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GameTool {
    private static final GameTool instance = new GameTool();
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIME_OUT = 10000;

    public static GameTool getInstance() {
        return instance;
    }

    /**
     * Fetches the channel's remote config, <clientServer>/channel/<channel>.json, off the UI
     * thread and hands it to APPData.initData, or null when it can't be had so the local config is
     * used. Then sends remoteCfg to msgHandler. The hand-over runs on msgHandler's thread, after
     * the caller's own enterGame, so a fast answer cannot enter the game twice.
     */
    public void requsetBaseVersion(final Handler msgHandler) {
        JSONConfig baseConfig = APPConfig.getInstance().getBaseConfig();
        // With clientServer "cdn" and channel "c1", the URL becomes "cdn/channel/c1.json".
        final String url = baseConfig.getString(APPConfig.APPConfigKey.clientServer.Value())
                + "/channel/" + baseConfig.getString(APPConfig.APPConfigKey.channel.Value()) + ".json";
        FixThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String body = httpGet(url);
                LogUtil.i("获取渠道配置:" + url + "," + body);
                // A missing body skips parsing and reaches initData as null.
                final JSONConfig remote = body == null ? null : JSONConfig.parse(body);
                // Posting moves the hand-over onto the handler's thread, where initData runs
                // strictly before the remoteCfg message is queued.
                msgHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        APPData.getInstance().initData(remote);
                        Message.obtain(msgHandler, MainBaseActivity.remoteCfg).sendToTarget();
                    }
                });
            }
        });
    }

    private String httpGet(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            // Any status other than 200 yields null, so a 204 or 206 is treated as a failure too.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.w("获取渠道配置失败:" + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The whole body is buffered in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.w("获取渠道配置失败:" + e);
            return null;
        } finally {
            // The disconnect in finally runs on the success, non-200 and exception paths alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
