package com.game.sdk.log.printer;

import android.util.Log;

import com.game.sdk.log.GameLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLog {
    /**
     * Prints the header, then the JSON indented by four spaces; text that is not JSON is printed
     * as it is.
     */
    public static void printJson(String tag, String json, String header) {
        String message;
        try {
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                message = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                message = new JSONArray(trimmed).toString(4);
            } else {
                message = json;
            }
        } catch (JSONException e) {
            message = json;
        }
        Log.d(tag, header + GameLog.LINE_SEPARATOR + message);
    }
}
