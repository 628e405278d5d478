/*
 * Keeps the newest version the server reported in sNewest, mirrored in shared preferences so
 * init() can restore it on a later start. checkUpgrade sends the installed versionCode, stores any
 * 200000 answer, and tells the caller whether that version is newer than the installed one.
 * hasNewVersion, getNewestVersion and showUpgrade all read sNewest, so they answer from the last
 * check or the restored copy. The last-check time is kept separately for the caller's scheduling.
 */
package com.elrinix.chang.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elrinix.chang.R;
import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.http.ApiPath;
import com.elrinix.chang.base.http.ApiCall;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.chang.base.track.StatTracker;
import com.elrinix.chang.base.utils.collection.CollectionUtil;
import com.elrinix.xlib.widget.dialog.CommonConfirmDialog;


/**
 * Checks the server for a newer version of the app and offers it. The newest version the server offered is kept
 * across starts.
 */
public class UpgradeChecker {

    public interface IUpgradeResult {
        void onUpgrade(String version, String updateInfo, String downloadUrl);

        void onNoUpgrade();
    }

    private static final String KEY_LAST_CHECK_TIME = "upgrade_last_check_time";
    private static final String KEY_NEWEST = "upgrade_newest_version";

    /** versionCode, versionName, updateInfo and downloadUrl of the newest version offered, or null. */
    private static JSONObject sNewest;

    public static void init() {
        // init() must run before the getters if they are to see a version saved by an earlier
        // start; until then sNewest is null.
        sNewest = JSON.parseObject(prefs().getString(KEY_NEWEST, null));
    }

    public static boolean hasNewVersion() {
        // Compares codes, not names. For example, an offered versionCode of 120 against an
        // installed 118 gives true, and a stored offer equal to the installed code gives false, so
        // an old offer stops counting once the upgrade is installed.
        return sNewest != null && sNewest.getIntValue("versionCode") > appVersionCode();
    }

    /** The name of the newest version offered, or null. */
    public static String getNewestVersion() {
        return sNewest != null ? sNewest.getString("versionName") : null;
    }

    /** manual: the user asked (else the automatic daily check). */
    public static void checkUpgrade(boolean manual, final IUpgradeResult result) {
        ApiCall.post(ApiPath.UPGRADE_CHECK, new ApiCall.Callback() {
            @Override
            public void onAnswer(int status, String message, JSONObject newest) {
                if (status != 200000) {
                    // A failed check leaves the stored offer as it was and calls neither method of
                    // result.
                    return;
                }
                // Every 200000 answer replaces the stored offer, even one that is no newer than
                // the installed version.
                sNewest = newest;
                prefs().putString(KEY_NEWEST, newest.toJSONString());
                if (hasNewVersion()) {
                    result.onUpgrade(newest.getString("versionName"), newest.getString("updateInfo"), newest.getString("downloadUrl"));
                } else {
                    result.onNoUpgrade();
                }
            }
        }, "versionCode", appVersionCode());
    }

    /** Offers the upgrade over the screen on top; confirming opens the download. from: what offered it. */
    public static void showUpgrade(final String downloadUrl, final String from) {
        final Activity activity = AppContextHolder.getTopActivity();
        // The dialog needs a screen to sit on and takes its title and text from sNewest, so it is
        // skipped when either is missing; the download URL comes from the caller, not from
        // sNewest.
        if (activity == null || sNewest == null) {
            return;
        }
        CommonConfirmDialog.Builder builder = new CommonConfirmDialog.Builder(activity);
        builder.title = activity.getString(R.string.upgrade_title, sNewest.getString("versionName"));
        builder.content = sNewest.getString("updateInfo");
        builder.confirmText = activity.getString(R.string.upgrade_confirm);
        builder.cancelText = activity.getString(R.string.upgrade_later);
        builder.listener = new CommonConfirmDialog.OnClickListener() {
            @Override
            public void onConfirmClick() {
                StatTracker.trackClick("upgrade", "upgrade.confirm", CollectionUtil.mapOf("from", from));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            }

            @Override
            public void onCancelClick() {
            }
        };
        builder.build().show();
        // The show event is tracked after show(), tagged with the same from value as the confirm
        // click.
        StatTracker.trackEvent("upgrade", "upgrade.show", CollectionUtil.mapOf("from", from));
    }

    public static long getLastCheckTime() {
        return prefs().getLong(KEY_LAST_CHECK_TIME, 0L);
    }

    public static void saveLastCheckTime(long time) {
        prefs().putLong(KEY_LAST_CHECK_TIME, time);
    }

    private static SharedPreferenceHelper prefs() {
        return SharedPreferenceHelper.getInstance(AppContextHolder.getContext());
    }

    private static int appVersionCode() {
        Context context = AppContextHolder.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info the installed code counts as 0, so any stored offer with a
            // positive versionCode counts as newer.
            return 0;
        }
    }
}
