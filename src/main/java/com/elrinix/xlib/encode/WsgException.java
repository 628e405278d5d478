/*
 * A checked error whose message ends with its code: ("fail", 3) gives "fail (3)".
 */
package com.elrinix.xlib.encode;

public class WsgException extends Exception {

    public WsgException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
    }
}
