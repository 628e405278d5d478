/*
 * Thin static wrappers over fastjson for parsing into a class or a list, and for serialising.
 */
package com.elrinix.xlib.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

/**
 * JSON to beans and back, on fastjson. Unreadable JSON gives null.
 */
public class JsonUtil {

    /**
     * Only fastjson's JSONException is turned into null; other runtime errors still propagate.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        try {
            return JSON.parseArray(json, clazz);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Not guarded, so a serialisation error propagates to the caller.
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
