/*
 * Stand-in for the Agora voice engine SDK, an outside service that is not rebuilt: an engine bound to the app
 * that carries no voice.
 */
package io.agora.rtc;

import android.content.Context;

public class RtcEngine {

    private final Context mContext;

    private RtcEngine(Context context) {
        mContext = context;
    }

    public static RtcEngine create(Context context) {
        return new RtcEngine(context.getApplicationContext());
    }
}
