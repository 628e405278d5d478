/*
 * Keeps the signed-in account as JSON in the private "account" preference file, so it survives
 * restarts, and tells registered listeners when it changes. Each read parses the stored text again
 * instead of caching an object, so getAccountId and isLogined follow the last onLogin. onLogin
 * stores or clears the account, then notifies login-state listeners before account-info listeners.
 */
package com.elrinix.chang.base.login;

import android.content.Context;

import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.login.base.IAccount;
import com.elrinix.chang.base.login.db.AccountEntity;
import com.elrinix.xlib.json.JsonUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in account, kept across starts. Signing in itself is the sign-in service's (a stand-in here).
 */
public class AccountManager {

    private static final String PREFS = "account";
    private static final String KEY_ACCOUNT = "current_account";

    private static final AccountManager sInstance = new AccountManager();

    /**
     * Copy-on-write lists let a listener register or unregister, even itself, while onLogin
     * iterates over a snapshot; a listener registered twice is called twice.
     */
    private final List<IAccount.IAccountInfoChangeListener> mInfoListeners = new CopyOnWriteArrayList<>();
    private final List<IAccount.IAccountLoginStateChangeListener> mStateListeners = new CopyOnWriteArrayList<>();

    public static AccountManager getInstance() {
        return sInstance;
    }

    public AccountEntity getCurrentAccount() {
        // getAccountId and isLogined treat a null result here as signed out.
        return JsonUtil.parseObject(AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_ACCOUNT, null), AccountEntity.class);
    }

    public String getAccountId() {
        AccountEntity account = getCurrentAccount();
        return account != null ? account.accountId : null;
    }

    public boolean isLogined() {
        return getCurrentAccount() != null;
    }

    /** Called by the sign-in service with the account it signed in, or null when signed out. */
    public void onLogin(AccountEntity account) {
        // A null value makes putString remove the key, which signs out across restarts. apply()
        // writes to disk later but updates memory at once, so listeners below already read the new
        // account.
        AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCOUNT, account != null ? JsonUtil.toJson(account) : null).apply();
        // Fires on sign-in and sign-out alike.
        for (IAccount.IAccountLoginStateChangeListener listener : mStateListeners) {
            listener.accountLoginStatusChanged(account != null ? 1 : 0);
        }
        for (IAccount.IAccountInfoChangeListener listener : mInfoListeners) {
            listener.accountInfoChanged();
        }
    }

    public void registerAccountInfoChangeListener(IAccount.IAccountInfoChangeListener listener) {
        mInfoListeners.add(listener);
    }

    public void unRegisterAccountInfoChangeListener(IAccount.IAccountInfoChangeListener listener) {
        mInfoListeners.remove(listener);
    }

    public void registerAccountStateChangeListener(IAccount.IAccountLoginStateChangeListener listener) {
        mStateListeners.add(listener);
    }

    public void unRegisterAccountStateChangeListener(IAccount.IAccountLoginStateChangeListener listener) {
        mStateListeners.remove(listener);
    }
}
