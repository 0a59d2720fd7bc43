/*
 * Hides the JSON library behind toJson and fromJson so callers do not name it.
 */
package cn.valnonix.paysdk.servicebase.tools.common;

import java.lang.reflect.Type;

/**
 * The JSON mapper behind JsonUtils.
 */
public interface JSONHandler {
    String toJson(Object bean);

    <T> T fromJson(String json, Class<T> clazz);

    <T> T fromJson(String json, Type typeOfT);
}
