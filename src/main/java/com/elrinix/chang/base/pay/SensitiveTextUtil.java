package com.elrinix.chang.base.pay;

/**
 * Masks accounts for display.
 */
public class SensitiveTextUtil {

    /**
     * Keeps the first preNum and the last sufNum characters and puts maskCount stars in place of the rest,
     * so the shown text tells nothing of the hidden part's length.
     */
    public static String hide(String text, int preNum, int sufNum, int maskCount) {
        if (text == null) {
            return null;
        }
        int pre = Math.min(preNum, text.length());
        int suf = Math.min(sufNum, text.length() - pre);
        StringBuilder masked = new StringBuilder(text.substring(0, pre));
        for (int i = 0; i < maskCount; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(text.length() - suf)).toString();
    }

    /** A phone-like account keeps its first 3 and last 4 characters; a short one keeps a third at each end. */
    public static String hideDefault(String text) {
        if (text == null) {
            return null;
        }
        int length = text.length();
        return hide(text, length > 7 ? 3 : length / 3, length > 7 ? 4 : length / 3, 4);
    }
}
