package com.elrinix.chang.agora;

import com.elrinix.chang.base.AppContextHolder;

import io.agora.rtc.RtcEngine;

/**
 * The voice engine rooms talk through, created once when the home screen starts.
 */
public class AgoraServiceManager {

    private static RtcEngine sRtcEngine;

    public static synchronized void init() {
        if (sRtcEngine == null) {
            sRtcEngine = RtcEngine.create(AppContextHolder.getContext());
        }
    }
}
