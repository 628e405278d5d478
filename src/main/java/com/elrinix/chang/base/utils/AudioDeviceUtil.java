package com.elrinix.chang.base.utils;

import android.content.Context;
import android.media.AudioManager;

import com.elrinix.chang.base.AppContextHolder;

/**
 * The audio devices plugged in.
 */
public class AudioDeviceUtil {

    /** "1" when a wired headset is plugged in, else "0". */
    public static String getHeadphoneState() {
        AudioManager manager = (AudioManager) AppContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE);
        return manager != null && manager.isWiredHeadsetOn() ? "1" : "0";
    }
}
