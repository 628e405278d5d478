package com.elrinix.chang.upgrade;

import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;

/**
 * Checks the server for a newer version of the app and offers it.
 */
public class UpgradeChecker {

    public interface IUpgradeResult {
        void onUpgrade(String version, String updateInfo, String downloadUrl);

        void onNoUpgrade();
    }

    private static final String KEY_LAST_CHECK_TIME = "upgrade_last_check_time";

    public static void init() {
    }

    public static boolean hasNewVersion() {
        return false;
    }

    /** manual: the user asked (else the automatic daily check). */
    public static void checkUpgrade(boolean manual, IUpgradeResult result) {
    }

    /** from: what offered the upgrade, such as "auto_upgrade". */
    public static void showUpgrade(String downloadUrl, String from) {
    }

    public static long getLastCheckTime() {
        return SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).getLong(KEY_LAST_CHECK_TIME, 0L);
    }

    public static void saveLastCheckTime(long time) {
        SharedPreferenceHelper.getInstance(AppContextHolder.getContext()).putLong(KEY_LAST_CHECK_TIME, time);
    }
}
