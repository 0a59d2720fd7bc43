/*
 * Delegates each call to one shared Gson instance; Gson is thread-safe, so a single instance
 * serves all callers. The Type overload handles generic targets, such as a list of beans, that a
 * Class cannot express.
 */
package cn.valnonix.paysdk.servicebase.tools.common;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSONHandler on Gson.
 */
public class JSONHandlerImpl implements JSONHandler {
    private final Gson gson = new Gson();

    @Override
    public String toJson(Object bean) {
        return gson.toJson(bean);
    }

    @Override
    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
