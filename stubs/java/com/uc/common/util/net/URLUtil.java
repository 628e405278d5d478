/*
 * Stand-in for the UC utility library's URL helpers, which cannot be had.
 */
package com.uc.common.util.net;

public class URLUtil {

    /** Appends key=value to the URL's query as given; callers encode the value where it needs it. */
    public static String buildUrl(String url, String key, String value) {
        return url + (url.indexOf('?') < 0 ? "?" : "&") + key + "=" + (value == null ? "" : value);
    }
}
