package com.elrinix.chang.base.login.base;

import android.support.annotation.Keep;

/**
 * Answers of the account queries.
 */
public interface IQueryCallBack {

    /**
     * A medal given to the user, as the server sends it.
     */
    @Keep
    class Medal {
    }
}
