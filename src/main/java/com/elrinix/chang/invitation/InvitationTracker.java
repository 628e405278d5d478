package com.elrinix.chang.invitation;

import com.elrinix.chang.base.track.StatTracker;

import java.util.Map;

/**
 * Clicks of the invitation feature, on its own page; args carry the click's spm.
 */
public class InvitationTracker {

    public static void trackClick(Map<String, String> args) {
        StatTracker.trackClick("invitation", args.get("spm"), args);
    }
}
