/*
 * Turns JSON text into objects and back, handing object mapping to a swappable static JSONHandler
 * and doing single-key lookups directly with org.json. The handler starts as JSONHandlerImpl.
 * setJsonHandler replaces it for every later call, so a replacement should be installed before any
 * conversion runs. toBean(Response), fromJsonTryException and the get/opt helpers catch parse
 * failures, print the stack trace and return a fallback (null, "", 0 or false). toJson,
 * toBean(String) and both fromJson overloads let the handler's exceptions pass through.
 */
package cn.valnonix.paysdk.servicebase.tools.common;

import android.text.TextUtils;

import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Json工具类
 */
public class JsonUtils {
    /**
     * A plain static field read on every call and not synchronized, so swapping it while other
     * threads convert gives no ordering guarantee.
     */
    private static JSONHandler handler = new JSONHandlerImpl();

    /**
     * Reads the whole body as text, logs it through L.i and maps it with the current handler. A
     * null body, or any failure while reading or mapping, yields null.
     */
    public static <T> T toBean(Response<ResponseBody> response, Class<T> clz) {
        T t = null;
        try {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // An OkHttp body can be read only once, so this response cannot be read again
                // after this call.
                String result = responseBody.string();
                L.i("Test-result:" + result);
                t = fromJson(result, clz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Exceptions from the handler reach the caller here, unlike the Response overload.
     */
    public static <T> T toBean(String s, Class<T> clz) {
        return fromJson(s, clz);
    }

    public static void setJsonHandler(JSONHandler jsonHandler) {
        handler = jsonHandler;
    }

    public static String toJson(Object bean) {
        return handler.toJson(bean);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return handler.fromJson(json, clazz);
    }
    /**
     * Same mapping as fromJson(String, Class), but a handler exception becomes null instead of
     * propagating.
     */
    public static <T> T fromJsonTryException(String json, Class<T> clazz) {
        T t=null;
        try{
            t=handler.fromJson(json, clazz);
        }catch (Exception e){
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Empty or malformed text yields null.
     */
    public static JSONObject getJSONObject(String json) {
        JSONObject jsonObject = null;
        if (TextUtils.isEmpty(json)) {
            return jsonObject;
        }
        try {
            jsonObject = new JSONObject(json);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return jsonObject;
        }
    }

    /**
     * For generic targets such as a list of beans, where a Class object cannot carry the element
     * type.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return handler.fromJson(json, typeOfT);
    }

    /**
     * Parses the whole message on every call, so several keys from one message are cheaper to read
     * through one JSONObject from optJSONObject(String). Empty text, malformed text and a missing
     * key all give "".
     */
    public static String optString(String message, String key) {
        if(TextUtils.isEmpty(message)){
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            return jsonObject.optString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * A missing or non-numeric value also gives 0, so a result of 0 cannot tell absence from a
     * real zero.
     */
    public static int optInt(String message, String key) {
        if(TextUtils.isEmpty(message)){
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            return jsonObject.optInt(key);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Empty or malformed text gives 0, but a well-formed object without the key gives NaN from
     * JSONObject.optDouble, so 0 is not the only "missing" result.
     */
    public static double optDouble(String message, String key) {
        if(TextUtils.isEmpty(message)){
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            return jsonObject.optDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    public static boolean optBoolean(String message, String key) {
        if(TextUtils.isEmpty(message)){
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            return jsonObject.optBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static JSONObject optJSONObject(String message, String key) {
        if(TextUtils.isEmpty(message)){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            return jsonObject.optJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    public static JSONArray optJSONArray(String message, String key) {
        if(TextUtils.isEmpty(message)){
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            return jsonObject.optJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Gives the same result as getJSONObject.
     */
    public static JSONObject optJSONObject(String message) {
        if(TextUtils.isEmpty(message)){
            return null;
        }
        try {
            return new JSONObject(message);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Unlike the other helpers, this one has no emptiness check. Empty or unparsable text fails
     * inside the constructor and is caught, giving null.
     */
    public static JSONArray getJsonArray(String tab_data) {
        try {
            return new JSONArray(tab_data);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
