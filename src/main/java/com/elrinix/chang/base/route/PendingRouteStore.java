package com.elrinix.chang.base.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes asked for before the home screen was up, opened once it is.
 */
public class PendingRouteStore {

    private static final List<String> sPendingRoutes = new ArrayList<>();

    public static void load() {
    }

    public static List<String> getPendingRoutes() {
        return sPendingRoutes;
    }

    public static class Companion {

        public static class PendingRouteRunnable implements Runnable {

            private final List<String> mRoutes;

            public PendingRouteRunnable(List<String> routes) {
                mRoutes = routes;
            }

            @Override
            public void run() {
                for (String route : mRoutes) {
                    RocketsRouter.open(route);
                }
            }
        }
    }
}
