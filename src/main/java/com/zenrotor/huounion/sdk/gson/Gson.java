package com.zenrotor.huounion.sdk.gson;

/**
 * The union's JSON writer, handed on to Google's Gson.
 */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
