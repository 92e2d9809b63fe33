/*
 * Thin Gson wrappers that build a new Gson on each call to convert between JSON text and objects.
 * The JSONObject overload goes through its string form. Results are raw Object, so the caller must
 * cast them.
 */
package io.selrerix.bike.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {

    public static Object fromJson(String json, Class clz) {
        return new Gson().fromJson(json, clz);

    }

    public static Object fromJson(JSONObject json, Class clz) {
        return new Gson().fromJson(json.toString(), clz);

    }

    public static String toJson(Object obj) {
        return new Gson().toJson(obj);

    }
}
