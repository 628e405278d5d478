/*
 * Stand-in for the UC utility library's URL codec, which cannot be had.
 */
package com.uc.common.util.encode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlCodec {

    /** Encodes a URL query value in UTF-8. */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
