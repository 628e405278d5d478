package com.elrinix.chang.wallet;

/**
 * The result of a withdraw request: 1 done, 0 refused or failed.
 */
public interface WithdrawCallback {
    void onResult(int status);
}
