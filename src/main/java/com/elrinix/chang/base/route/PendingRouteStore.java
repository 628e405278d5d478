package com.elrinix.chang.base.route;

import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.chang.base.sp.SharedPreferenceHelper;
import com.elrinix.xlib.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes asked for before the home screen was up, opened once it is. They are kept across starts as a JSON array
 * under the preference "pending_routes" until loaded.
 */
public class PendingRouteStore {

    private static final String KEY_PENDING_ROUTES = "pending_routes";
    private static final List<String> sPendingRoutes = new ArrayList<>();

    /** Takes the kept routes into the store, so that each is opened once. */
    public static void load() {
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(AppContextHolder.getContext());
        List<String> routes = JsonUtil.parseArray(prefs.getString(KEY_PENDING_ROUTES, null), String.class);
        if (routes != null) {
            sPendingRoutes.addAll(routes);
            prefs.putString(KEY_PENDING_ROUTES, null);
        }
    }

    public static List<String> getPendingRoutes() {
        return sPendingRoutes;
    }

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
