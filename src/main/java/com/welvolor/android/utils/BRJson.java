/*
 * Converts objects to and from JSON through one shared Gson instance, which Gson allows to be used
 * from several threads.
 */
package com.welvolor.android.utils;

import com.google.gson.Gson;

/**
 * JSON 转换
 */
public class BRJson {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T toBean(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
