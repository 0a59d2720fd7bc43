package cn.valnonix.paysdk.servicebase.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pay SDK's saved values (user_id, game_account, coin counts) in its own preferences.
 */
public class SpUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("paysdk", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return preferences.getString(key, "");
    }

    public static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
