package com.elrinix.triton.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionUtil {

    /**
     * A map of the given keys and values, in the order given: key1, value1, key2, value2, ...
     */
    public static Map<String, String> mapOf(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
