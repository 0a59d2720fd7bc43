/*
 * Singleton holding the pay config, which init reads once from the assets and the rest of the SDK
 * reads through getConfig. Until init runs, or when the file is missing or is not valid JSON, the
 * config is an empty object. Every opt lookup then returns its default, such as an empty string or
 * false, and the failure is only logged.
 */
package cn.valnonix.paysdk.servicebase.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * The pay config, shipped as the asset paysdk_config.json: app_no, app_key, the pay server,
 * debug, the game box scheme and its download page.
 */
public class ChannelTools {
    private static final String CONFIG_FILE = "paysdk_config.json";
    private static final ChannelTools instance = new ChannelTools();
    private JSONObject config = new JSONObject();
    private Context context;

    public static ChannelTools getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the activity, so Tus can still show toasts
        // after that activity is gone.
        this.context = context.getApplicationContext();
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // Decoded as UTF-8. A parse failure skips this assignment and leaves the previous
            // config in place.
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.e("ChannelTools", "pay config: " + e);
        }
    }

    public Context getContext() {
        return context;
    }

    public JSONObject getConfig() {
        return config;
    }

    public String getAppNo() {
        return config.optString("app_no");
    }
}
