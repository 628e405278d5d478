package com.elrinix.chang.base.http;

/**
 * Paths of the app's server API.
 */
public class ApiPath {
    public static final String billList = "/api/wallet/bills";
    public static final String walletBalance = "/api/wallet/balance";
    public static final String WITHDRAW = "/api/wallet/withdraw";
    public static final String BIND_ALIPAY = "/api/wallet/alipay/bind";
    public static final String UNBIND_ALIPAY = "/api/wallet/alipay/unbind";
    public static final String ALIPAY_AUTH = "/api/wallet/alipay/auth";
    public static final String ALIPAY_CERT = "/api/wallet/alipay/cert";
    public static final String MSG_CHECK_SEND = "/api/wallet/msgcheck/send";
    public static final String MSG_CHECK_VERIFY = "/api/wallet/msgcheck/verify";
    public static final String SEARCH_PAGE_URL = "/page/search";
    public static final String SONG_SHEETS = "/api/solo/sheets";
    public static final String SHEET_SONGS = "/api/solo/sheet/songs";
    public static final String CLIP_OP = "/api/clip/op";
    public static final String MESSAGE_UNREAD = "/api/message/unread";
    public static final String FOLLOW_FEED = "/api/message/follow_feed";
    public static final String UPGRADE_CHECK = "/api/upgrade/check";
    public static final String ROOM_RESTORE = "/api/room/restore";
    public static final String ROOM_RESTORE_ABANDON = "/api/room/restore/abandon";
}
