/*
 * Server paths. HttpExecutor appends each one to the server_url setting to form the request
 * address, and ApiCall.post takes one as its first argument.
 */
package com.elrinix.chang.base.http;

/**
 * Paths of the app's server API.
 */
public class ApiPath {
    /**
     * Wallet calls: bills, balance, withdrawal, binding and unbinding Alipay with its
     * authorisation, and the message check that comes before it.
     */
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
    /**
     * Solo singing calls: song sheets and their songs, clip operations, favourites, singers,
     * accompaniment, judging and posting a clip.
     */
    public static final String SONG_SHEETS = "/api/solo/sheets";
    public static final String SHEET_SONGS = "/api/solo/sheet/songs";
    public static final String CLIP_OP = "/api/clip/op";
    public static final String SONG_FAVORITE = "/api/solo/song/favorite";
    public static final String SONG_SINGERS = "/api/solo/song/singers";
    public static final String SOLO_ACCOMPANY = "/api/solo/accompany";
    public static final String SOLO_JUDGE = "/api/solo/judge";
    public static final String SOLO_CLIP_POST = "/api/solo/clip/post";
    /**
     * Room calls. MainRoomView loads ROOM_BANNERS, and ONLINE_USERS with a cursor and size.
     */
    public static final String ROOM_BANNERS = "/api/room/banners";
    public static final String ROOM_ENTER = "/api/room/enter";
    public static final String ROOM_CREATE = "/api/room/create";
    public static final String ROOM_ONEKEY = "/api/room/onekey";
    public static final String ONLINE_REPORT = "/api/online/report";
    public static final String ONLINE_USERS = "/api/online/users";
    /**
     * Invitations and their answers, unread messages, the follow feed, the upgrade check, and
     * restoring or abandoning a room.
     */
    public static final String INVITE = "/api/invitation/invite";
    public static final String INVITE_ANSWER = "/api/invitation/answer";
    public static final String INVITE_ANSWERS = "/api/invitation/answers";
    public static final String MESSAGE_UNREAD = "/api/message/unread";
    public static final String FOLLOW_FEED = "/api/message/follow_feed";
    public static final String UPGRADE_CHECK = "/api/upgrade/check";
    public static final String ROOM_RESTORE = "/api/room/restore";
    public static final String ROOM_RESTORE_ABANDON = "/api/room/restore/abandon";
}
