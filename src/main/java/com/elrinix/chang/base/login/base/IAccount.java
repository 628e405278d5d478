package com.elrinix.chang.base.login.base;

/**
 * Listeners of the signed-in account (see {@link com.elrinix.chang.base.login.AccountManager}).
 */
public interface IAccount {

    interface IAccountInfoChangeListener {
        void accountInfoChanged();
    }

    interface IAccountLoginStateChangeListener {
        /** code: 1 signed in, 0 signed out. */
        void accountLoginStatusChanged(int code);
    }
}
