/*
 * Wraps an org.json object so that parsing, reading and writing mostly do not throw to the caller.
 * Most failures are logged as a warning and turned into a default: null for objects and strings,
 * false for booleans and add calls, and -1 for ints. The accessors that take an APPConfig key pick
 * the string, int or boolean path from the key's declared class. reload and refresh merge two
 * configs key by key, and the second source wins on duplicate keys.
 */
package com.sh.common;

import com.sh.config.APPConfig;
import com.sh.log.LogUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONConfig extends JSONObject {
    private JSONConfig() {
        super();
    }

    private JSONConfig(String json) throws JSONException {
        super(json);
    }

    /**
     * Returns null instead of throwing when the text is not a valid JSON object, so callers must
     * check the result.
     */
    public static JSONConfig parse(String json) {
        try {
            JSONConfig result = null;
            try {
                result = new JSONConfig(json);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("json解析报错:" + e + "," + json);
            }
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Builds a new config without changing either input: baseJson's entries go in first and json's
     * second, so json wins on shared keys. For example, base {a:1,b:2} with json {b:3} gives
     * {a:1,b:3}. If copying fails, for instance because an argument is null, whatever was copied
     * so far is returned.
     */
    public static JSONConfig reload(JSONConfig json, JSONConfig baseJson) {
        JSONConfig result = new JSONConfig();
        try {
            try {
                Iterator<String> keys = baseJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, baseJson.get(key));
                }

                keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, json.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.w("reload-Json数据失败:" + e.toString() + "," + json.toString() + "," + baseJson.toString());
            }
        } catch (Throwable t) {
        } finally {
            return result;
        }
    }

    /**
     * Casts the value to the key's declared class before storing it, so a value of another class
     * throws ClassCastException here rather than returning false. The Integer and Boolean casts
     * resolve to the Object overload. A key whose class is not String, Integer or Boolean stores
     * nothing and returns false.
     */
    public boolean add(APPConfig.APPConfigKey k, Object o) {
        String key = k.Value();
        if (k.Type() == String.class)
            return add(key, (String) o);
        else if (k.Type() == Integer.class) {
            return add(key, (Integer) o);
        } else if (k.Type() == Boolean.class) {
            return add(key, (Boolean) o);
        } else {
            return false;
        }
    }

    public boolean add(String key, int value) {
        try {
            try {
                put(key, value);
                return true;
            } catch (Exception e) {
                LogUtil.w("json-put数据失败:" + key + "," + value);
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean add(String key, JSONConfig value) {
        try {
            try {
                put(key, value);
                return true;
            } catch (Exception e) {
                LogUtil.w("json-put数据失败:" + key + "," + value);
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reports the outcome of put as a boolean. A value that put rejects, such as a NaN Double, is
     * logged and gives false instead of an exception.
     */
    public boolean add(String key, Object o) {
        try {
            try {
                put(key, o);
                return true;
            } catch (Exception e) {
                LogUtil.w("json-put数据失败:" + key + "," + o);
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean add(String key, String value) {
        try {
            try {
                put(key, value);
                return true;
            } catch (Exception e) {
                LogUtil.w("json-put数据失败:" + key + "," + value);
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Integer keys go through getInt and Boolean keys through getBoolean. A missing or unreadable
     * value therefore comes back as -1 or false, and callers cannot tell these defaults from
     * stored values.
     */
    public Object get(APPConfig.APPConfigKey k) {
        String key = k.Value();
        if (k.Type() == String.class)
            return getString(key);
        else if (k.Type() == Integer.class) {
            return getInt(key);
        } else if (k.Type() == Boolean.class) {
            return getBoolean(key);
        } else {
            return get(key);
        }
    }

    public Object get(String key) {
        try {
            Object result = null;
            try {
                result = super.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.w("获取key失败:" + e.toString() + "," + key);
            }
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    public boolean getBoolean(String key) {
        try {
            boolean result = false;
            try {
                result = super.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.w("获取key失败:" + e.toString() + "," + key);
            }
            return result;
        } catch (Throwable t) {
            return false;
        }
    }

    public int getInt(String key) {
        try {
            // -1 is both the default for a missing or non-numeric value and a value that could
            // really be stored.
            int result = -1;
            try {
                result = super.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.w("获取key失败:" + e.toString() + "," + key);
            }
            return result;
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * Copies the nested object's entries into a new JSONConfig so the lenient accessors also work
     * on it. Nested values are put by reference, not deep-copied. Returns null when the key is
     * missing or its value is not an object.
     */
    public JSONConfig getJSONObject(String keyString) {
        JSONConfig result = null;
        try {
            try {
                JSONObject nestedObj = super.getJSONObject(keyString);
                result = new JSONConfig();
                Iterator<String> keys = nestedObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, nestedObj.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.w("获取key失败:" + e.toString() + "," + keyString);
            }
        } catch (Throwable t) {
        } finally {
            return result;
        }
    }

    public String getString(String key) {
        try {
            String result = null;
            try {
                result = super.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.w("获取key失败:" + e.toString() + "," + key);
            }
            return result;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Overwrites this config's entries with those of json and leaves all other keys alone. Returns
     * false if json cannot be read, for example when it is null; any keys copied before the
     * failure stay changed.
     */
    public boolean refresh(JSONConfig json) {
        try {
            boolean result = false;
            try {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    put(key, json.get(key));
                }
                result = true;
            } catch (Exception e) {
                LogUtil.w("json-refresh数据失败:" + json.toString());
            }
            return result;
        } catch (Throwable t) {
            return false;
        }
    }
}
