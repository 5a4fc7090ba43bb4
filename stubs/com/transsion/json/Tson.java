// Small working replacement of an outside library: JSON to and from objects, handed on to Gson (field names are the JSON keys).
package com.transsion.json;

import com.google.gson.Gson;

public final class Tson {

    private static final Gson GSON = new Gson();

    private Tson() {
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    /**
     * Null or empty input gives null; malformed input throws com.google.gson.JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> c) {
        return GSON.fromJson(json, c);
    }
}
