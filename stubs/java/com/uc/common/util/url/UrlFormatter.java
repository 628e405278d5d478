/*
 * Stand-in for the UC utility library's URL formatter, which cannot be had.
 */
package com.uc.common.util.url;

public class UrlFormatter {

    /** Makes an audio URL playable: trimmed, spaces escaped, and a scheme-relative URL given http. */
    public static String format(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim().replace(" ", "%20");
        return url.startsWith("//") ? "http:" + url : url;
    }
}
