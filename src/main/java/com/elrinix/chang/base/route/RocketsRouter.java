/*
 * Resolves a route string to an activity by loading each activity the app declares and comparing
 * its RouteHostNode host with the URL's host, then starts it. Query parameters are copied into the
 * Bundle as strings. With no activity given, it starts the page from the application context in a
 * new task; with one, it starts the page for a result.
 */
package com.elrinix.chang.base.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.elrinix.chang.base.AppContextHolder;
import com.elrinix.xlib.log.AppLogger;
import com.uc.base.router.annotation.RouteHostNode;

/**
 * Opens the page whose {@link RouteHostNode} host matches the URL's host. The intent carries the URL as its
 * data and the query parameters in a Bundle under "router_extra".
 */
public class RocketsRouter {

    private static final String TAG = "RocketsRouter";

    public static void open(String url) {
        open(url, null, -1);
    }

    public static void open(String url, Activity activity, int requestCode) {
        Context context = activity != null ? activity : AppContextHolder.getContext();
        Uri uri = Uri.parse(url.contains("://") ? url : "chang://" + url);
        Class<?> page = findPage(context, uri.getHost());
        if (page == null) {
            AppLogger.warn(TAG, "no page for route " + url);
            return;
        }
        Bundle extra = new Bundle();
        // For a repeated key, only its first value is kept.
        for (String key : uri.getQueryParameterNames()) {
            extra.putString(key, uri.getQueryParameter(key));
        }
        Intent intent = new Intent(context, page);
        // The data is the URL as passed, without the added scheme.
        intent.setData(Uri.parse(url));
        intent.putExtra("router_extra", extra);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static Class<?> findPage(Context context, String host) {
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error(TAG, e.toString());
            return null;
        }
        // The first declared activity whose host matches wins, and a class that cannot be loaded
        // is logged and skipped. A null host matches nothing.
        for (ActivityInfo info : activities) {
            try {
                Class<?> page = Class.forName(info.name);
                RouteHostNode node = page.getAnnotation(RouteHostNode.class);
                if (node != null && node.host().equals(host)) {
                    return page;
                }
            } catch (ClassNotFoundException e) {
                AppLogger.error(TAG, e.toString());
            }
        }
        return null;
    }
}
