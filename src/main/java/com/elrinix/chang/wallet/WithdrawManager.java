package com.elrinix.chang.wallet;

/**
 * Sends the signed-in user's withdraw request.
 */
public class WithdrawManager {

    public static class Holder {
        public static final WithdrawManager INSTANCE = new WithdrawManager();
    }
}
