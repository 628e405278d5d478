package com.elrinix.chang.base;

import android.os.Environment;

/**
 * Whether the device's storage has room for the app's recordings and downloads.
 */
public class StorageChecker {

    private static final long MIN_FREE_BYTES = 50L * 1024 * 1024;

    public static boolean isStorageEnough() {
        return Environment.getExternalStorageDirectory().getUsableSpace() >= MIN_FREE_BYTES;
    }
}
