/*
 * Small null-tolerant helpers for collections and one-entry maps.
 */
package com.elrinix.chang.base.utils.collection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static Map<String, String> mapOf(String key, String value) {
        // A mutable HashMap, so callers can add further entries.
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** The first element the predicate accepts, or null. */
    public static <T> T find(Collection<T> collection, Predicate<T> predicate) {
        // A null collection gives null; so does a matched null element, which callers cannot tell
        // apart from no match.
        if (collection != null) {
            for (T t : collection) {
                if (predicate.evaluate(t)) {
                    return t;
                }
            }
        }
        return null;
    }
}
