/*
 * Account fields, serialized to and from JSON by AccountManager's preference store.
 */
package com.elrinix.chang.base.login.db;

/**
 * The signed-in account.
 */
public class AccountEntity {
    public String accountId;
    public String name;
    public String phone;
    public String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
