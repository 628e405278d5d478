/*
 * Stand-in for the security SDK's exception, an outside library that cannot be had.
 */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {

    private final int mErrorCode;

    public SecException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
