package com.elrinix.chang.common.onlinestatus;

/**
 * Tells the server that the signed-in user is online, so others can find and invite them.
 */
public class OnlineStatusMonitor {

    public static void start() {
    }
}
